/*
 * Callbacks through which a card transaction flow drives the app's interface. Some ask for input
 * of a given kind: text, yes/no, barcode, installments up to a maximum, date, money, decimal,
 * phone, email or a menu choice. Others show or clear messages, errors, a loading state and QR
 * codes, or hand back a successful transaction and one to save. The rest let the app stop or
 * report a stop, and supply email, subject and SMS voucher targets for the customer and merchant
 * copies of a transaction.
 */
package com.cynevo.libgsurfsc3;

public interface GsurfSC3ClisitefListener {

    public void clisitefShowTextField(int fieldId, String message);
    public void clisitefShowYesNoQuestion(String message);
    public void clisitefShowMessage(String message);
    public void clisitefShowErrorMessage(String message);
    public void clisitefShowBarcodeField(String message);
    public void clisitefShowInstallmentsField(String message, int maxInstallments);
    public void clisitefShowDateField(String message);
    public void clisitefShowMonetaryField(String message);
    public void clisitefShowFloatField(String message);
    public void clisitefShowMenu(String message, String[] menu);
    public void clisitefShowPhoneField(String message);
    public void clisitefShowLoading();
    public void clisitefHideLoading();
    public void clisitefClearMessage();
    public void clisitefShowEmailField(String message);
    public void clisitefShowQRCode(String qrCode);
    public void clisitefTransactionSuccess(GsurfSC3Transaction transaction);
    public void clisitefStopProcess();
    public boolean clisitefVerfyStopProcess();
    public void clisitefSaveTransaction(GsurfSC3Transaction transaction);
    public String clisitefGetVoucherEmail(GsurfSC3Transaction transaction);
    public String clisitefGetVoucherEmailMerchant(GsurfSC3Transaction transaction);
    public String clisitefGetVoucherEmailSubject(GsurfSC3Transaction transaction);
    public String clisitefGetVoucherEmailSubjectMerchant(GsurfSC3Transaction transaction);
    public String clisitefGetVoucherSMS(GsurfSC3Transaction transaction);
    public String clisitefGetVoucherSMSMerchant(GsurfSC3Transaction transaction);
    public void moneyFuel();
    public void validateReverseDocNumber();
}
