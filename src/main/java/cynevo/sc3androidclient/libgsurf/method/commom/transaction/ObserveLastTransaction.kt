/*
 * Watches the latest stored transaction while act is alive, forwarding each non-null row to
 * responseTransaction unless isNewVersion is set.
 */
package cynevo.sc3androidclient.libgsurf.method.commom.transaction

import androidx.lifecycle.Observer

fun  TransactionClass.observeLastTransaction(){
    dataSource.queryLastTransaction()
        .observe(act, Observer {
            it?.let{ transaction ->

                if(!isNewVersion)
                    responseTransaction(transaction)
            }
        })
}
