/*
 * Declares the SQL that Room turns into the data access code for the transaction table. The table
 * name is quoted with backticks in every statement because TRANSACTION is an SQL keyword. Queries
 * return LiveData, which Room runs off the main thread and reruns when the table changes; the
 * insert and the single-column UPDATE methods run on the calling thread. Most updates target one
 * row by its id, while updateTransactionState targets rows by doc_number.
 */
package cynevo.sc3androidclient.libgsurf.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import cynevo.sc3androidclient.libgsurf.db.entity.Transaction

import java.util.Date

@Dao
interface TransactionDao {
    /**
     * Returns the new row id; on a key conflict the existing row is removed and this one inserted
     * in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTransaction(transaction: Transaction): Long

    /**
     * Newest date first; rows with equal dates come back in no set order.
     */
    @Query("SELECT * FROM `transaction` ORDER BY date DESC")
    fun queryAll(): LiveData<List<Transaction>>


    /**
     * BETWEEN includes both bounds, so a row whose date equals initialDate or finalDate is
     * returned; the Date parameters go through the type converters registered on AppDatabase, and
     * no ORDER BY is given.
     */
    @Query("SELECT * FROM `transaction` WHERE date BETWEEN :initialDate AND :finalDate")
    fun queryByDate(initialDate: Date, finalDate: Date): LiveData<List<Transaction>>

    /**
     * With a single LiveData<Transaction> result Room keeps only the first matching row and holds
     * null when none match; the same holds for the two doc number lookups below.
     */
    @Query("SELECT * FROM `transaction` WHERE doc_number = :docNumber")
    fun queryByDocNumber(docNumber: String): LiveData<Transaction>

    //Sitef
    @Query("SELECT * FROM `transaction` WHERE doc_number_sitef = :docNumberSitef")
    fun queryByDocNumberSitef(docNumberSitef: String): LiveData<Transaction>

    @Query("SELECT * FROM `transaction` WHERE doc_number_fepas = :docNumberFepas")
    fun queryByDocNumberFepas(docNumberFepas: String): LiveData<Transaction>

    /**
     * Picks the row with the largest id: rows 3, 7 and 5 give row 7, whatever their dates.
     */
    @Query("SELECT * FROM `transaction` ORDER BY id DESC LIMIT 1")
    fun getLastTransaction(): LiveData<Transaction>

    @Query("UPDATE `transaction` SET merchant_voucher = :merchantVoucher WHERE id = :id")
    fun updateLastTransactionMerchantVoucher(merchantVoucher: String, id: Int)

    @Query("UPDATE `transaction` SET customer_voucher = :customerVoucher WHERE id = :id")
    fun updateLastTransactionCustomerVoucher(customerVoucher: String, id: Int)

    @Query("UPDATE `transaction` SET doc_number = :docNumber WHERE id = :id")
    fun updateLastTransactionDocNumber(docNumber: String, id: Int)

    @Query("UPDATE `transaction` SET doc_number_sitef = :docNumberSitef WHERE id = :id")
    fun updateLastTransactionDocNumberSitef(docNumberSitef: String, id: Int)

    @Query("UPDATE `transaction` SET doc_number_fepas = :docNumberFepas WHERE id = :id")
    fun updateLastTransactionDocNumberFepas(docNumberFepas: String, id: Int)

    @Query("UPDATE `transaction` SET value = :value WHERE id = :id")
    fun updateLastTransactionValue(value: Double, id: Int)

    /**
     * Takes the date as a Long, so callers convert a Date to a timestamp before calling.
     */
    @Query("UPDATE `transaction` SET date = :date WHERE id = :id")
    fun updateLastTransactionDate(date: Long, id: Int)

    @Query("UPDATE `transaction` SET entity = :entity WHERE id = :id")
    fun updateLastTransactionEntity(entity: String, id: Int)

    @Query("UPDATE `transaction` SET authority = :authority WHERE id = :id")
    fun updateLastTransactionAuthority(authority: String, id: Int)

    /**
     * Card type, payment type and transaction type are stored as Int, so these take values already
     * converted by the caller.
     */
    @Query("UPDATE `transaction` SET card_type = :cardType WHERE id = :id")
    fun updateLastTransactionCardType(cardType: Int, id: Int)

    @Query("UPDATE `transaction` SET payment_type = :paymentType WHERE id = :id")
    fun updateLastTransactionPaymentType(paymentType: Int, id: Int)

    @Query("UPDATE `transaction` SET installments = :installments WHERE id = :id")
    fun updateLastTransactionInstallments(installments: Int, id: Int)

    @Query("UPDATE `transaction` SET modality = :modality WHERE id = :id")
    fun updateLastTransactionModality(modality: String, id: Int)

    @Query("UPDATE `transaction` SET type = :transactionType WHERE id = :id")
    fun updateLastTransactionType(transactionType: Int, id: Int)

    @Query("UPDATE `transaction` SET confirmation_data = :confirmationData WHERE id = :id")
    fun updateLastTransactionConfirmationData(confirmationData: String, id: Int)

    /**
     * Only this update keys on doc_number instead of id, so it changes every row sharing that doc
     * number and none if the number is unknown.
     */
    @Query("UPDATE `transaction` SET transaction_state = :transactionState WHERE doc_number = :docNumber")
    fun updateTransactionState(docNumber: String, transactionState: Int)

    @Query("UPDATE `transaction` SET transaction_state = :transactionState WHERE id = :id")
    fun updateLastTransactionTransactionState(transactionState: Int, id: Int)

    @Query("UPDATE `transaction` SET card_due = :cardDue WHERE id = :id")
    fun updateLastTransactionCardDue(cardDue: String, id: Int)

    @Query("UPDATE `transaction` SET card_pan = :cardPan WHERE id = :id")
    fun updateLastTransactionCardPan(cardPan: String, id: Int)

    @Query("UPDATE `transaction` SET card_owner_name = :cardOwnerName WHERE id = :id")
    fun updateLastTransactionCardOwnerName(cardOwnerName: String, id: Int)

    @Query("UPDATE `transaction` SET card_owner = :cardOwner WHERE id = :id")
    fun updateLastTransactionCardOwner(cardOwner: String, id: Int)

    @Query("UPDATE `transaction` SET card_number = :cardNumber WHERE id = :id")
    fun updateLastTransactionCardNumber(cardNumber: String, id: Int)

}
