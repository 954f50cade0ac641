/*
 * Robolectric tests of two layers: FuncoesInternas running a CliSiTefI whose step throws, and
 * PinPadDriverLib answering a blocking command. The first idles the main looper until the listener
 * reports a result; the second writes one frame and reads back the control byte, the sync byte and
 * the data frame, in that order.
 */
package br.com.jaldazo.sitef.android;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The CliSiTef layer's loop and the pin-pad driver's framing, below every CliSiTef job. */
@RunWith(RobolectricTestRunner.class)
public class CliSiTefLayerTest {
    @Test
    public void aFailingStepEndsTheFunctionWithAnError() throws Exception {
        // Every call of the step throws, so the loop's first step fails.
        CliSiTefI cli = new CliSiTefI(RuntimeEnvironment.getApplication()) {
            @Override
            int continuaFuncaoSiTefInterativo() {
                throw new IllegalStateException("core gone");
            }
        };
        // A one-element array lets the anonymous listener store the code the test reads; 0 means
        // no result yet.
        int[] result = {0};
        FuncoesInternas loop = new FuncoesInternas(cli, new ICliSiTefListener() {
            @Override
            public void onData(int stage, int command, int fieldId, int minLength, int maxLength, byte[] input) {
            }

            @Override
            public void onTransactionResult(int stage, int resultCode) {
                result[0] = resultCode;
            }
        });
        loop.processoIterativo(CliSiTefI.STAGE_TRANSACTION, 10000);
        // The result can come through tasks posted to the main looper, so the test runs them until
        // a code arrives or 5 s pass.
        long end = System.currentTimeMillis() + 5000;
        while (result[0] == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(-1, result[0]);
        // Once the function has failed, continueTransaction also answers -1.
        assertEquals(-1, loop.continueTransaction("1"));
    }

    @Test
    public void aBlockingCommandFinishedWithoutOutputGivesItsFrame() {
        PinPadDriverLib driver = new PinPadDriverLib() {
            @Override
            int abortCmd() {
                return 0;
            }

            @Override
            CmdResult startCmd(String cmd, byte[] parm) {
                return new CmdResult(StCode.ST_OK);
            }

            @Override
            CmdResult checkBlockingCmd(String cmd, StringBuffer ret) {
                return new CmdResult(StCode.ST_OK);
            }

            @Override
            public PinPadDriverFeatures getFeatures() {
                return null;
            }
        };
        driver.write(new byte[]{22, 'G', 'K', 'Y', 23, 0, 0});
        assertEquals(Byte.valueOf((byte) 6), driver.readCtrl(0).data);
        assertEquals(Byte.valueOf((byte) 22), driver.readSyn(-1).data);
        byte[] frame = driver.readData(0).data;
        // The reply frame carries the command name and 000 from offset 1, then the byte 23 at
        // offset 7.
        assertEquals("GKY000", new String(frame, 1, 6, StandardCharsets.ISO_8859_1));
        assertEquals(23, frame[7]);
    }
}
