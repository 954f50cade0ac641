/*
 * Translates between values Room can store and the Date and library enum types used by
 * Transaction. Each nested class holds a pair of @TypeConverter methods, one for writing and one
 * for reading, which Room calls once the class is registered with the database. Dates become
 * epoch-millisecond longs and each enum becomes its ordinal. Null is kept in both directions, and
 * unmatched integers read back as OTHER.
 */
package cynevo.sc3androidclient.libgsurf.db.util

import androidx.room.TypeConverter

import com.cynevo.libgsurfsc3.GsurfSC3CardType
import com.cynevo.libgsurfsc3.GsurfSC3PaymentType
import com.cynevo.libgsurfsc3.GsurfSC3TransactionType

import java.util.Date

/**
 * Being abstract with a private constructor, the outer class cannot be instantiated and only
 * groups the converter classes, which Room creates itself.
 */
abstract class Converters private constructor() {
    class DateConverter {
        @TypeConverter
        fun fromTimestamp(value: Long?): Date? {
            // Milliseconds since the epoch. Null maps to null rather than to the epoch start.
            return value?.let { Date(it) }
        }

        @TypeConverter
        fun dateToTimestamp(date: Date?): Long? {
            return date?.time
        }
    }

    class GsurfSC3CardTypeConverter{
        @TypeConverter
        fun fromGsurfSC3CardType(type: GsurfSC3CardType?): Int? {
            // Writing the ordinal makes the constant order of GsurfSC3CardType part of the stored
            // format. Inserting or reordering constants there changes what older rows read back
            // as.
            return type?.ordinal
        }

        @TypeConverter
        fun toGsurfSC3CardType(value: Int?): GsurfSC3CardType? {
            // Null stays null, so an empty column is not read as a card type.
            if(value == null)
                return null
            else
                return when (value) {
                    // Each branch compares against the enum's current ordinal. A number that
                    // matches none of them, such as 99 when no listed constant has that ordinal,
                    // reads back as OTHER instead of throwing.
                    GsurfSC3CardType.CHECK.ordinal -> GsurfSC3CardType.CHECK

                    GsurfSC3CardType.CREDIT.ordinal -> GsurfSC3CardType.CREDIT

                    GsurfSC3CardType.DEBIT.ordinal -> GsurfSC3CardType.DEBIT

                    GsurfSC3CardType.MONEY.ordinal -> GsurfSC3CardType.MONEY

                    GsurfSC3CardType.VOUCHER.ordinal -> GsurfSC3CardType.VOUCHER

                    else -> GsurfSC3CardType.OTHER
                }
        }
    }

    class GsurfSC3TransactionTypeConverter{
        @TypeConverter
        fun fromGsurfSC3TransactionType(type: GsurfSC3TransactionType?): Int? {
            return type?.ordinal
        }

        @TypeConverter
        fun toGsurfSC3TransactionType(value: Int?): GsurfSC3TransactionType? {
            if(value == null)
                return null
            else
                return when (value) {
                    // Ten constants are matched explicitly. Any other value, including an enum
                    // constant not listed here, reads back as OTHER.
                    GsurfSC3TransactionType.SALE.ordinal -> GsurfSC3TransactionType.SALE

                    GsurfSC3TransactionType.REVERSE.ordinal -> GsurfSC3TransactionType.REVERSE

                    GsurfSC3TransactionType.REPRINT.ordinal -> GsurfSC3TransactionType.REPRINT

                    GsurfSC3TransactionType.LOG.ordinal -> GsurfSC3TransactionType.LOG

                    GsurfSC3TransactionType.PRE_AUTHORIZATION.ordinal -> GsurfSC3TransactionType.PRE_AUTHORIZATION

                    GsurfSC3TransactionType.PRE_AUTHORIZATION_CAPTURED.ordinal -> GsurfSC3TransactionType.PRE_AUTHORIZATION_CAPTURED

                    GsurfSC3TransactionType.PRE_AUTHORIZATION_CANCELLED.ordinal -> GsurfSC3TransactionType.PRE_AUTHORIZATION_CANCELLED

                    GsurfSC3TransactionType.CAPTURED_PRE_AUTHORIZATION_CANCELLED.ordinal -> GsurfSC3TransactionType.CAPTURED_PRE_AUTHORIZATION_CANCELLED

                    GsurfSC3TransactionType.QR_PAYMENT.ordinal -> GsurfSC3TransactionType.QR_PAYMENT

                    GsurfSC3TransactionType.CANCEL_QR_PAYMENT.ordinal -> GsurfSC3TransactionType.CANCEL_QR_PAYMENT

                    else -> GsurfSC3TransactionType.OTHER
                }
        }
    }

    class GsurfSC3PaymentTypeConverter{
        @TypeConverter
        fun fromGsurfSC3PaymentType(type: GsurfSC3PaymentType?): Int? {
            return type?.ordinal
        }

        @TypeConverter
        fun toGsurfSC3PaymentType(value: Int?): GsurfSC3PaymentType? {
            if(value == null)
                return null
            else
                return when (value) {
                    // Only four payment types are matched. Every other integer, including OTHER's
                    // own ordinal, yields OTHER.
                    GsurfSC3PaymentType.CASH.ordinal -> GsurfSC3PaymentType.CASH

                    GsurfSC3PaymentType.INSTALLMENTS_AUTHORITY.ordinal -> GsurfSC3PaymentType.INSTALLMENTS_AUTHORITY

                    GsurfSC3PaymentType.INSTALLMENTS_MERCHANT.ordinal -> GsurfSC3PaymentType.INSTALLMENTS_MERCHANT

                    GsurfSC3PaymentType.PREDATED.ordinal -> GsurfSC3PaymentType.PREDATED

                    else -> GsurfSC3PaymentType.OTHER
                }
        }
    }
}
