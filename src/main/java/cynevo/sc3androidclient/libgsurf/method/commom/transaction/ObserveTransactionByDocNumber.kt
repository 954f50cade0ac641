/*
 * Watches the stored transaction with the given document number. Each non-null row goes to
 * responseTransaction, and its result fields are then copied into the TransactionClass's current
 * transaction.
 */
package cynevo.sc3androidclient.libgsurf.method.commom.transaction

import androidx.lifecycle.Observer

fun  TransactionClass.observeTransactionByDocNumber(docNumber: String){

    dataSource.queryTransactionByDocNumber(docNumber)
        .observe(act, Observer {
            it?.let{ transaction ->

                responseTransaction(transaction)

                this.transaction?.confirmationData = transaction.confirmationData
                // The right side runs only when a current transaction exists, and in that case a
                // null value throws.
                this.transaction?.value = transaction.value!!
                this.transaction?.docNumber = transaction.docNumber
                this.transaction?.cardType = transaction.cardType
                this.transaction?.customerVoucher = transaction.customerVoucher
                this.transaction?.merchantVoucher = transaction.merchantVoucher

            }
        })
}
