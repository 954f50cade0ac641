package com.cynevo.libgsurfsc3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Drives CliSiTef functions through GsurfSC3Clisitef as its listener sees them. */
@RunWith(RobolectricTestRunner.class)
public class GsurfSC3ClisitefTest {
    private final List<String> events = new ArrayList<>();
    private GsurfSC3Transaction approved;
    private GsurfSC3Clisitef clisitef;

    @Before
    public void setUp() throws Exception {
        Field f = GsurfSC3Clisitef.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        try (FileWriter w = new FileWriter(new File(activity.getFilesDir(), "CLSIT"))) {
            w.write("EnderecoSitef=localhost\n");
        }
        clisitef = GsurfSC3Clisitef.getInstance(activity, new Recorder());
        clisitef.setMerchantCode("00000001");
        clisitef.setTerminalCode("T0000001");
        assertEquals(0, clisitef.configure());
        clisitef.setVirtualPinPad(activity);
    }

    /** Runs the main looper until the listener has something to answer or the function ended. */
    private String next() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String e : events) {
                if (e.startsWith("?")) {
                    events.remove(e);
                    return e.substring(1);
                }
            }
            if (!clisitef.isTransaction()) {
                return "end";
            }
            Thread.sleep(5);
        }
        throw new AssertionError("no step: " + events);
    }

    @Test
    public void debitSaleIsApprovedThenConfirmed() throws Exception {
        assertTrue(clisitef.startSale(12.34, 1));
        assertEquals("menu Selecione a forma de pagamento [1:Cartao de Debito, 2:Cartao de Credito]", next());
        clisitef.continueTransactionProcess(true, "1");
        assertEquals("menu Selecione o tipo do cartao de debito [1:Chip ou Tarja, 2:Aproximacao, 3:Digitado]", next());
        clisitef.continueTransactionProcess(true, "1");
        assertEquals("end", next());
        assertEquals(12.34, approved.getValue(), 0.001);
        assertEquals(GsurfSC3CardType.DEBIT, approved.getCardType());
        assertEquals(GsurfSC3PaymentType.CASH, approved.getPaymentType());
        assertEquals("000001", approved.getDocNumber());
        assertTrue(events.contains("saved CUPOM=" + approved.getConfirmationData().split("[=;]")[1] + ";DOC=000001"));
        assertEquals(1, clisitef.quantidadeTransacoesPendentes());

        assertTrue(clisitef.commitTransaction());
        assertEquals("end", next());
        assertTrue(events.contains("message Transacao OK"));
        assertEquals(0, clisitef.quantidadeTransacoesPendentes());
    }

    @Test
    public void reverseOfAnUnknownDocumentIsRefused() throws Exception {
        assertTrue(clisitef.startReverse(GsurfSC3SaleType.DEBIT, Calendar.getInstance().getTime(), 1));
        assertEquals("monetary Digite o valor da transacao", next());
        clisitef.continueTransactionProcess(true, "1234");
        assertEquals("text 516 Forneca o numero do documento a ser cancelado", next());
        clisitef.continueTransactionProcess(true, "999999");
        assertEquals("error Transacao nao encontrada", next());
        clisitef.continueTransactionProcess(true, "");
        assertEquals("end", next());
        assertEquals("error Transacao nao encontrada", events.get(events.size() - 1));
        assertEquals(null, approved);
    }

    private class Recorder implements GsurfSC3ClisitefListener {
        private void ask(String e) {
            events.add("?" + e);
        }

        public void clisitefShowTextField(int fieldId, String message) { ask("text " + fieldId + " " + message); }
        public void clisitefShowYesNoQuestion(String message) { ask("yesno " + message); }
        public void clisitefShowMessage(String message) { events.add("message " + message); }
        public void clisitefShowErrorMessage(String message) {
            if (clisitef.isTransaction()) ask("error " + message); else events.add("error " + message);
        }
        public void clisitefShowBarcodeField(String message) { ask("barcode " + message); }
        public void clisitefShowInstallmentsField(String message, int max) { ask("installments " + message); }
        public void clisitefShowDateField(String message) { ask("date " + message); }
        public void clisitefShowMonetaryField(String message) { ask("monetary " + message); }
        public void clisitefShowFloatField(String message) { ask("float " + message); }
        public void clisitefShowMenu(String title, String[] menu) { ask("menu " + title + " " + List.of(menu)); }
        public void clisitefShowPhoneField(String message) { ask("phone " + message); }
        public void clisitefShowLoading() { }
        public void clisitefHideLoading() { }
        public void clisitefClearMessage() { }
        public void clisitefShowEmailField(String message) { ask("email " + message); }
        public void clisitefShowQRCode(String qrCode) { ask("qr " + qrCode); }
        public void clisitefTransactionSuccess(GsurfSC3Transaction transaction) { approved = transaction; }
        public void clisitefStopProcess() { clisitef.cancelTransactionProcess(); }
        public boolean clisitefVerfyStopProcess() { return false; }
        public void clisitefSaveTransaction(GsurfSC3Transaction t) { events.add("saved " + t.getConfirmationData()); }
        public String clisitefGetVoucherEmail(GsurfSC3Transaction t) { return ""; }
        public String clisitefGetVoucherEmailMerchant(GsurfSC3Transaction t) { return ""; }
        public String clisitefGetVoucherEmailSubject(GsurfSC3Transaction t) { return ""; }
        public String clisitefGetVoucherEmailSubjectMerchant(GsurfSC3Transaction t) { return ""; }
        public String clisitefGetVoucherSMS(GsurfSC3Transaction t) { return ""; }
        public String clisitefGetVoucherSMSMerchant(GsurfSC3Transaction t) { return ""; }
        public void moneyFuel() { }
        public void validateReverseDocNumber() { }
    }
}
