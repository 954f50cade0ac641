/*
 * Marks a transaction completed in the data source, keyed by its document number, which must not
 * be null.
 */
package cynevo.sc3androidclient.libgsurf.method.commom.transaction

import com.cynevo.libgsurfsc3.GsurfSC3Transaction

import cynevo.sc3androidclient.libgsurf.model.SC3TransactionState

internal fun TransactionClass.completePendingTransaction(transaction: GsurfSC3Transaction){
    dataSource.updateTransactionState(
        transaction.docNumber!!,
        SC3TransactionState.COMPLETED.ordinal
    )

}
