/*
 * Holds the string keys and tokens shared across the app, each entry carrying its text in value.
 * The entries are grouped by purpose: intent extra keys for transaction data, setting roles,
 * transaction flow keys and outcome labels, user settings keys, and menu option identifiers. Code
 * reads value to build or match keys, so changing a string changes the key that every writer and
 * reader must agree on. Renaming an entry only affects source references.
 */
package cynevo.sc3androidclient.libgsurf.model

/**
 * This constant enum can be used as extras value for intents. This enum contain constants that
 * could be used for the entire foundation of the application.
 *
 * Important:
 * Avoid to rename any value without checking if it will break something else.
 */
enum class SC3AppConstants(
    val value: String
) {

    /**
     * ---PRODUCTION LABELS---
     */
    EXTRA_OBJ_TRANSACTION_TYPE(
        value = "obj_transaction_type"
    ),
    EXTRA_OBJ_CARD_TYPE(
        value = "obj_transaction_card_type"
    ),
    EXTRA_OBJ_PAYMENT_TYPE(
        value = "obj_transaction_payment_type"
    ),
    EXTRA_OBJ_VALUE(
        value = "obj_transaction_sale_value"
    ),
    EXTRA_OBJ_INSTALLMENTS(
        value = "obj_transaction_installments"
    ),
    EXTRA_OBJ_DOC_NUMBER(
        value = "obj_transaction_doc_number"
    ),
    EXTRA_OBJ_CUSTOMER_VOUCHER(
        value = "obj_transaction_customer_voucher"
    ),
    EXTRA_OBJ_MERCHANT_VOUCHER(
        value = "obj_transaction_merchant_voucher"
    ),
    /**
     * This is a separate key from EXTRA_OBJ_DOC_NUMBER, so the two document numbers travel as
     * different extras.
     */
    EXTRA_OBJ_DOC_NUMBER_SITEF(
        value = "obj_transaction_doc_number_sitef"
    ),
    EXTRA_OBJ_ENTITY(
        value = "obj_transaction_entity"
    ),
    EXTRA_OBJ_CARD_NUMBER(
        value = "obj_transaction_card_number"
    ),
    EXTRA_OBJ_AUTHORITY(
        value = "obj_transaction_authority"
    ),
    EXTRA_OBJ_MODALITY(
        value = "obj_transaction_modality"
    ),
    EXTRA_OBJ_DATE(
        value = "obj_transaction_date"
    ),
    EXTRA_OBJ_CONFIRMATION_DATA(
        value = "obj_transaction_confirmation_data"
    ),
    EXTRA_OBJ_CARD_OWNER(
        value = "obj_transaction_card_owner"
    ),
    EXTRA_OBJ_CARD_DUE(
        value = "obj_transaction_card_due"
    ),
    EXTRA_OBJ_CARD_PAN(
        value = "obj_transaction_card_pan"
    ),
    EXTRA_OBJ_ACQUIRER(
        value = "obj_transaction_acquirer"
    ),
    EXTRA_OBJ_LAST_DIGITS(
        value = "obj_transaction_last_digits"
    ),
    EXTRA_OBJ_MODULE(
        value = "obj_transaction_module"
    ),
    EXTRA_OBJ_SERVICE_MODEL(
        value = "obj_transaction_service_model"
    ),
    EXTRA_OBJ_ADDITIONAL_PARAMETER(
        value = "obj_transaction_additional_parameter"
    ),
    /**
     * Unlike the entries above it, this key does not start with the obj_transaction_ prefix.
     */
    EXTRA_SHOW_SLIP(
        value = "auto_return_from_slip"
    ),
    NO_ID(
        value = ""
    ),

    /**
     * ---SETTINGS---
     */
    ADMIN(
        value = "admin"
    ),
    DEFAULT(
        value = "default"
    ),
    SLAVE(
        value="slave"
    ),

    /**
     * ---TRANSACTION_FLOW_CONSTANTS
     */
    SALE_VALUE(
        value="sales_value"
    ),
    PAYMENT_OPTION(
        value="payment_option"
    ),
    /**
     * It shares its name with an SC3AppRequestCode entry, but that one holds an Int, so the two
     * are not interchangeable. The same holds for INSTALLMENTS, SMS_VOUCHER, EMAIL_VOUCHER and
     * TRANSACTION.
     */
    PAYMENT_CONDITION(
        value="payment_condition"
    ),
    DEBIT(
        value="debit"
    ),
    CREDIT(
        value="credit"
    ),
    AT_SIGHT(
        value="at_sight"
    ),
    /**
     * This text differs from that of EXTRA_OBJ_INSTALLMENTS, so a value written under one key
     * cannot be read with the other.
     */
    INSTALLMENTS(
        value = "installments"
    ),
    PARTNER_NAME(
        value = "partner_name"
    ),
    MERCHANT_NAME(
        value = "merchant_name"
    ),
    /**
     * The entry name and its text differ, so search for the string itself when tracing where this
     * key is used.
     */
    SALE_NSU(
        value = "nsu_code"
    ),
    SALE_DATE(
        value = "sale_date"
    ),
    COMPLETED(
        value = "completed"
    ),
    SUCCESS_COMPLETED(
        value = "successfully_completed"
    ),
    ERROR_COMPLETED(
        value = "error_completed"
    ),
    SEND_VOUCHER(
        value = "send_voucher"
    ),
    SMS_VOUCHER(
        value = "sms_voucher"
    ),
    EMAIL_VOUCHER(
        value = "email_voucher"
    ),

    /**
     * ---OPERATION_CONSTANTS
     */
    OPERATION_TYPE(
        value = "operation_type"
    ),

    /**
     * ---SETTINGS
     */
    USER_NAME(
        value = "user_name"
    ),
    USER_CITY(
        value = "user_city"
    ),
    USER_UF(
        value = "user_uf"
    ),

    /**
     * ---TRANSACTION
     */
    TRANSACTION(
        value = "transaction"
    ),
    TRANSACTION_RETURN(
        value = "transaction_return"
    ),

    /**
     * ---LAST TRANSACTION
     */
    LAST_TRANSACTION_DOC_NUMBER(
        value = "last_trn"
    ),

    /**
     * ---MENU OPTIONS
     */
    REPRINT_SPECIFIC(
        value = "reprint_specific"
    ),
    PRE_AUTHORIZATION(
        value = "pre_authorization"
    ),
    QR_CODE_PAYMENT(
        value = "qr_code_payment"
    ),
    REPORTS(
        value = "reports"
    ),
    PAYMENTS_OPTIONS_MENU(
        value = "payments_options"
    ),
    HELP_MENU(
        value = "help_menu"
    );
}
