/*
 * Describes one stored payment transaction as a Room table row: vouchers, document numbers,
 * amount, date, card details, the library's card, payment and transaction type enums, and a state
 * code. Room fills rows through the full constructor. Application code can use the defaulted
 * secondary constructor instead, which passes a null id so the database assigns the key on insert.
 */
package cynevo.sc3androidclient.libgsurf.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.cynevo.libgsurfsc3.GsurfSC3CardType
import com.cynevo.libgsurfsc3.GsurfSC3PaymentType
import com.cynevo.libgsurfsc3.GsurfSC3TransactionType

import cynevo.sc3androidclient.libgsurf.model.SC3TransactionState

import java.util.Date

/**
 * Room makes one column per constructor property. The Date and the three library enum columns can
 * only be stored through type converters such as those in Converters. With autoGenerate, a null id
 * counts as unset, so Room picks the next key on insert.
 */
@Entity
class Transaction(@PrimaryKey(autoGenerate = true)
                  var id: Int?,
                  var merchantVoucher: String?,
                  var customerVoucher: String?,
                  var docNumber: String?,
                  var docNumberSitef: String?,
                  var docNumberFepas: String?,
                  var value: Double?,
                  var date: Date?,
                  var entity: String?,
                  var cardNumber: String?,
                  var authority: String?,
                  var cardType: GsurfSC3CardType?,
                  var paymentType: GsurfSC3PaymentType?,
                  var installments: Int?,
                  var modality: String?,
                  var transactionType: GsurfSC3TransactionType?,
                  var confirmationData: String?,
                  var transactionState: Int?,
                  var cardDue: String?,
                  var cardPAN: String?,
                  var cardOwnerName: String?,
                  var cardOwner: String?) {

        /**
         * Defaults are evaluated on each call, so date is the moment of construction. The amount
         * starts at 0.0, installments at 0 and the three enums at OTHER. transactionState holds
         * the ordinal of SC3TransactionState, so reordering that enum's constants changes the
         * meaning of rows already saved.
         */
        constructor (merchantVoucher: String? = null,
                 customerVoucher : String? = null,
                 docNumber : String? = null,
                 docNumberSitef : String? = null,
                 docNumberFepas : String? = null,
                 value : Double? = 0.0,
                 date : Date? = Date(),
                 entity : String? = null,
                 cardNumber : String? = null,
                 authority : String? = null,
                 cardType : GsurfSC3CardType? = GsurfSC3CardType.OTHER,
                 paymentType : GsurfSC3PaymentType? = GsurfSC3PaymentType.OTHER,
                 installments : Int? = 0,
                 modality : String? = null,
                 transactionType : GsurfSC3TransactionType? = GsurfSC3TransactionType.OTHER,
                 confirmationData : String? = null,
                 transactionState : Int? = SC3TransactionState.PENDING.ordinal,
                 cardDue : String? = null,
                 cardPAN : String? = null,
                 cardOwnerName : String? = null,
                 cardOwner : String? = null)
    : this(null,
        merchantVoucher,
        customerVoucher,
        docNumber,
        docNumberSitef,
        docNumberFepas,
        value,
        date,
        entity,
        cardNumber,
        authority,
        cardType,
        paymentType,
        installments,
        modality,
        transactionType,
        confirmationData,
        transactionState,
        cardDue,
        cardPAN,
        cardOwnerName,
        cardOwner)
}
