/*
 * Drives GsurfSC3Rotina's resultado and coleta with a scripted CliSiTefI step that returns a fixed
 * command, field type and buffer. Each test then checks what reached the GsurfSC3Transaction, the
 * step's buffer or the GsurfSC3Clisitef singleton. resultado reads a result buffer into the
 * transaction. coleta answers a collection step by writing the step's buffer and returning 1, or
 * returns 0 after leaving a callback type on the clisitef. setUp clears the clisitef's static
 * instance before each test, so every test gets one built for a new Robolectric activity.
 */
package com.cynevo.libgsurfsc3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.jaldazo.sitef.android.CliSiTefI;

/** How GsurfSC3Rotina handles CliSiTef's result fields and collection steps, and the transaction they fill. */
@RunWith(RobolectricTestRunner.class)
public class GsurfSC3RotinaTest {
    private final GsurfSC3Rotina rotina = new GsurfSC3Rotina();
    private final GsurfSC3Transaction transaction = new GsurfSC3Transaction();
    /**
     * Listener whose methods do nothing: boolean methods answer false and all others null, so the
     * assertions see only what the rotina writes itself.
     */
    private final GsurfSC3ClisitefListener listener = (GsurfSC3ClisitefListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{GsurfSC3ClisitefListener.class},
            (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
    private AppCompatActivity activity;
    private GsurfSC3Clisitef clisitef;
    private Step cli;

    /** A CliSiTef step: command, field and buffer as the core would give them. */
    static class Step extends CliSiTefI {
        int comando;
        int campo;
        String buffer;

        Step(Context context) {
            super(context);
        }

        /**
         * Reuses the one step object for every call and returns it, so it can be passed inline;
         * the buffer given is what getBuffer returns until the code under test calls setBuffer.
         */
        Step at(int comando, int campo, String buffer) {
            this.comando = comando;
            this.campo = campo;
            this.buffer = buffer;
            return this;
        }

        @Override public int getProximoComando() { return comando; }
        @Override public int getTipoCampo() { return campo; }
        @Override public String getBuffer() { return buffer; }
        /**
         * Kept so the test can read back, through the buffer field, what coleta wrote.
         */
        @Override public void setBuffer(String buffer) { this.buffer = buffer; }
    }

    @Before
    public void setUp() throws Exception {
        // Cleared before getInstance, so a static instance left by an earlier test is not reused
        // with that test's activity, listener and flags.
        forget(GsurfSC3Clisitef.class);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        clisitef = GsurfSC3Clisitef.getInstance(activity, listener);
        cli = new Step(activity);
    }

    /** Forgets a singleton, as a new process would. */
    private static void forget(Class<?> c) throws Exception {
        // The static field must be named instance; if it is not, getDeclaredField throws and setUp
        // fails before any test runs.
        java.lang.reflect.Field f = c.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Every collection step carries the same prompt text; only the command and field type vary.
     */
    private int coleta(int comando, int campo) {
        return rotina.coleta(cli.at(comando, campo, "prompt"), transaction, listener, clisitef, activity);
    }

    @Test
    public void valuesTravelInCents() {
        // A formatted amount with a currency prefix and a comma decimal is read as 12.34, while
        // field 148 takes plain digits as cents: "5000" becomes 50.0.
        rotina.resultado(cli.at(0, 145, "R$ 12,34"), transaction, listener);
        assertEquals(12.34, transaction.getValue(), 1e-9);
        rotina.resultado(cli.at(0, 148, "5000"), transaction, listener);
        assertEquals(50.0, transaction.getAuthorized_value(), 1e-9);

        // Going the other way, coleta writes 12.5 as the cents string "1250" for command 30, field
        // 145.
        transaction.setValue(12.5);
        assertEquals(1, coleta(30, 145));
        assertEquals("1250", cli.buffer);
        // With the first-request flag set, command 34 on field 146 gets the value formatted with
        // two decimals in the default locale. A second call, without setting the flag again,
        // returns 0 and leaves callback type 4.
        clisitef.setFirstTimeValueRequest(true);
        assertEquals(1, coleta(34, 146));
        assertEquals(String.format("%.2f", 12.5), cli.buffer);
        assertEquals(0, coleta(34, 146));
        assertEquals(4, clisitef.getCallbackType());
    }

    @Test
    public void cardAndPaymentCodes() {
        // One four-character code sets both the card type and the payment type, and each later
        // call overwrites both. Fields 100 and 110 are both read this way.
        rotina.resultado(cli.at(0, 100, "0203"), transaction, listener);
        assertEquals(GsurfSC3CardType.CREDIT, transaction.getCardType());
        assertEquals(GsurfSC3PaymentType.INSTALLMENTS_AUTHORITY, transaction.getPaymentType());
        rotina.resultado(cli.at(0, 110, "0100"), transaction, listener);
        assertEquals(GsurfSC3CardType.DEBIT, transaction.getCardType());
        assertEquals(GsurfSC3PaymentType.CASH, transaction.getPaymentType());
        rotina.resultado(cli.at(0, 100, "9899"), transaction, listener);
        assertEquals(GsurfSC3CardType.MONEY, transaction.getCardType());
        assertEquals(GsurfSC3PaymentType.OTHER, transaction.getPaymentType());
    }

    @Test
    public void installmentsOverTheMaximumAreAskedAgain() throws Exception {
        // A fresh GsurfSC3, so the maximum of 6 installments set here is the one coleta checks.
        forget(GsurfSC3.class);
        GsurfSC3.getInstance(activity).getMerchant().setMaxInstallments(6);
        transaction.setInstallments(12);
        // 12 installments exceed the maximum of 6, so coleta returns 0, puts the refusal message
        // in the buffer, leaves callback type 8 and raises the installments flag.
        assertEquals(0, coleta(30, 505));
        assertEquals("Número de parcelas excede o permitido.", cli.buffer);
        assertEquals(8, clisitef.getCallbackType());
        assertTrue(clisitef.getHasInstallments());

        // With the flag from the refused step cleared and 3 within the maximum, coleta writes the
        // count itself and returns 1.
        clisitef.setHasInstallments(false);
        transaction.setInstallments(3);
        assertEquals(1, coleta(30, 505));
        assertEquals("3", cli.buffer);
    }

    @Test
    public void aTransactionTravelsInAParcelWithItsFuelFlagAndNoDate() {
        transaction.setDocNumber("000001");
        transaction.setFuel(true);
        Parcel parcel = Parcel.obtain();
        transaction.writeToParcel(parcel, 0);
        // Rewound so createFromParcel reads from the first byte written; the parcel is recycled
        // only after the copy is built.
        parcel.setDataPosition(0);
        GsurfSC3Transaction back = GsurfSC3Transaction.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("000001", back.getDocNumber());
        assertTrue(back.getFuel());
        // No date was set, and it comes back null rather than a default.
        assertNull(back.getDate());
    }
}
