/*
 * Wraps the Room database in one object that the rest of the client calls for stored transactions.
 * Construction builds an AppDatabase through DaoInicializer, and every method forwards to its
 * TransactionDao. Reads return LiveData, which Room fills off the calling thread and refreshes
 * whenever the transaction table changes, so callers observe them instead of reading a value at
 * once. Inserts and updates run synchronously on the caller's thread, and the database is built
 * without allowing main-thread queries, so they must be called from a background thread.
 */
package cynevo.sc3androidclient.libgsurf.db

import android.content.Context

import androidx.lifecycle.LiveData

import cynevo.sc3androidclient.libgsurf.db.db.AppDatabase
import cynevo.sc3androidclient.libgsurf.db.db.DaoInicializer
import cynevo.sc3androidclient.libgsurf.db.entity.Transaction
import cynevo.sc3androidclient.libgsurf.db.util.Converters

import java.util.Date

class SC3DatabaseDataSource(context: Context) {
    /**
     * Each SC3DatabaseDataSource builds its own AppDatabase instance from the given context and
     * keeps it for its whole life.
     */
    private val gsurfDB: AppDatabase = DaoInicializer.myDatabase(context)

    /**
     * Returns the SQLite row id of the stored row; with the REPLACE strategy a row whose key
     * already exists is deleted and replaced by this one.
     */
    fun insertTransaction(transaction: Transaction): Long {
        return gsurfDB.transactionDao().insertTransaction(transaction)
    }

    fun queryAllTransactions(): LiveData<List<Transaction>>{
        return gsurfDB.transactionDao().queryAll()
    }

    /**
     * Both bounds are inclusive; if initialDate is later than finalDate the list is empty.
     */
    fun queryTransaction(initialDate: Date, finalDate: Date): LiveData<List<Transaction>>{
        return gsurfDB.transactionDao().queryByDate(initialDate, finalDate)
    }

    /**
     * The LiveData holds null when no row has this doc number.
     */
    fun queryTransactionByDocNumber(docNumber: String): LiveData<Transaction>{
        return gsurfDB.transactionDao().queryByDocNumber(docNumber)
    }

    // Sitef
    fun queryTransactionByDocNumberSitef(docNumberSitef: String): LiveData<Transaction>{
        return gsurfDB.transactionDao().queryByDocNumberSitef(docNumberSitef)
    }

    fun queryTransactionByDocNumberFepas(docNumberFepas: String): LiveData<Transaction>{
        return gsurfDB.transactionDao().queryByDocNumberFepas(docNumberFepas)
    }

    /**
     * The last transaction is the one with the highest id, not the latest date, so a row inserted
     * later with an earlier date is still the one returned.
     */
    fun queryLastTransaction(): LiveData<Transaction>{
        return gsurfDB.transactionDao().getLastTransaction()
    }

    // Only the fields that are set on the given transaction are written to the row with this id
    fun updateLastTransaction(transaction: Transaction, id: Int){
        // Each field is written by its own UPDATE statement in the order listed, so a null field
        // keeps its stored value and this method cannot clear a column; if no row has this id,
        // every statement matches nothing.
        if(transaction.merchantVoucher != null){
            gsurfDB.transactionDao().updateLastTransactionMerchantVoucher(transaction.merchantVoucher!!, id)
        }
        if(transaction.customerVoucher != null){
            gsurfDB.transactionDao().updateLastTransactionCustomerVoucher(transaction.customerVoucher!!, id)
        }
        if(transaction.docNumber != null){
            gsurfDB.transactionDao().updateLastTransactionDocNumber(transaction.docNumber!!, id)
        }
        if(transaction.docNumberSitef != null){
            gsurfDB.transactionDao().updateLastTransactionDocNumberSitef(transaction.docNumberSitef!!, id)
        }
        if(transaction.docNumberFepas != null){
            gsurfDB.transactionDao().updateLastTransactionDocNumberFepas(transaction.docNumberFepas!!, id)
        }
        if(transaction.value != null) {
            gsurfDB.transactionDao().updateLastTransactionValue(transaction.value!!, id)
        }
        if(transaction.date != null) {
            // The DAO takes a raw Long for the date, so the Date is turned into a timestamp here
            // with Converters.DateConverter instead of by Room.
            val timestamp = Converters.DateConverter().dateToTimestamp(transaction.date!!)!!
            gsurfDB.transactionDao().updateLastTransactionDate(timestamp, id)
        }
        if(transaction.entity != null) {
            gsurfDB.transactionDao().updateLastTransactionEntity(transaction.entity!!, id)
        }
        if(transaction.authority != null) {
            gsurfDB.transactionDao().updateLastTransactionAuthority(transaction.authority!!, id)
        }
        if(transaction.cardType != null) {
            // Card type, payment type and transaction type are passed to the DAO as Int, so each
            // goes through its own converter class from Converters before its update.
            val cardType = Converters.GsurfSC3CardTypeConverter().fromGsurfSC3CardType(transaction.cardType!!)!!
            gsurfDB.transactionDao().updateLastTransactionCardType(cardType, id)
        }
        if(transaction.paymentType != null) {
            val paymentType = Converters.GsurfSC3PaymentTypeConverter().fromGsurfSC3PaymentType(transaction.paymentType!!)!!
            gsurfDB.transactionDao().updateLastTransactionPaymentType(paymentType, id)
        }
        if(transaction.installments != null) {
            gsurfDB.transactionDao().updateLastTransactionInstallments(transaction.installments!!, id)
        }
        if(transaction.modality != null) {
            gsurfDB.transactionDao().updateLastTransactionModality(transaction.modality!!, id)
        }
        if(transaction.transactionType != null) {
            val transactionType = Converters.GsurfSC3TransactionTypeConverter().fromGsurfSC3TransactionType(transaction.transactionType!!)!!
            gsurfDB.transactionDao().updateLastTransactionType(transactionType, id)
        }
        if(transaction.confirmationData != null) {
            gsurfDB.transactionDao().updateLastTransactionConfirmationData(transaction.confirmationData!!, id)
        }
        if(transaction.transactionState != null) {
            gsurfDB.transactionDao().updateLastTransactionTransactionState(transaction.transactionState!!, id)
        }
        if(transaction.cardDue != null) {
            gsurfDB.transactionDao().updateLastTransactionCardDue(transaction.cardDue!!, id)
        }
        if(transaction.cardPAN != null) {
            gsurfDB.transactionDao().updateLastTransactionCardPan(transaction.cardPAN!!, id)
        }
        if(transaction.cardOwnerName != null) {
            gsurfDB.transactionDao().updateLastTransactionCardOwnerName(transaction.cardOwnerName!!, id)
        }
        if(transaction.cardOwner != null) {
            gsurfDB.transactionDao().updateLastTransactionCardOwner(transaction.cardOwner!!, id)
        }
        if(transaction.cardNumber != null) {
            gsurfDB.transactionDao().updateLastTransactionCardNumber(transaction.cardNumber!!, id)
        }
    }

    /**
     * Unlike updateLastTransaction this matches by doc_number, so every row with that doc number
     * gets the new state.
     */
    fun updateTransactionState(docNumber: String, transactionState: Int) {
        gsurfDB.transactionDao().updateTransactionState(docNumber, transactionState)
    }
}
