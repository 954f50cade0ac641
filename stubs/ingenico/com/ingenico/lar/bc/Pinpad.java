// Stand-in for the pin pad vendor's SDK (a device, which cannot be had here). No pin pad is
// attached: every command is taken and answered at once with result code 0 and an empty output,
// through the handler it was given. Pinpad.Companion.build is the vendor's companion factory.
package com.ingenico.lar.bc;

import java.util.Map;

public class Pinpad {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public Pinpad build(Map<String, Object> args, PinpadCallbacks callbacks) {
            return new Pinpad(callbacks);
        }
    }

    private final PinpadCallbacks callbacks;

    private Pinpad(PinpadCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    private int answer(String command, PinpadOutputHandler handler) {
        handler.onPinpadResult(new PinpadOutput(command, 0, ""));
        return 0;
    }

    public int open(PinpadOutputHandler handler) {
        return answer("OPN", handler);
    }

    public int close(String idleMessage, PinpadOutputHandler handler) {
        return answer("CLO", handler);
    }

    public void abort() {
        callbacks.onAbort();
    }

    public int getInfo(String input, PinpadOutputHandler handler) {
        return answer("GIN", handler);
    }

    public int display(String message, PinpadOutputHandler handler) {
        return answer("DSP", handler);
    }

    public int displayEx(String message, PinpadOutputHandler handler) {
        return answer("DEX", handler);
    }

    public int getKey(PinpadOutputHandler handler) {
        return answer("GKY", handler);
    }

    public int getPIN(String input, PinpadOutputHandler handler) {
        return answer("GPN", handler);
    }

    public int checkEvent(String input, PinpadOutputHandler handler) {
        return answer("CKE", handler);
    }

    public int removeCard(String input, PinpadOutputHandler handler) {
        return answer("RMC", handler);
    }

    public int getCard(String input, PinpadOutputHandler handler) {
        return answer("GCR", handler);
    }

    public int resumeGetCard() {
        return 0;
    }

    public int goOnChip(String amount, String aidList, String tagsList, PinpadOutputHandler handler) {
        return answer("GOC", handler);
    }

    public int finishChip(String status, String scriptResults, PinpadOutputHandler handler) {
        return answer("FNC", handler);
    }

    public int changeParameter(String input, PinpadOutputHandler handler) {
        return answer("CNG", handler);
    }

    public int encryptBuffer(String input, PinpadOutputHandler handler) {
        return answer("ENB", handler);
    }

    public int defineWKPAN(String input, PinpadOutputHandler handler) {
        return answer("DWK", handler);
    }

    public int tableLoadInit(String input) {
        return 0;
    }

    public int tableLoadRec(String input) {
        return 0;
    }

    public int tableLoadEnd() {
        return 0;
    }

    public PinpadOutput getTimeStamp(String type) {
        return new PinpadOutput("GTS", 0, "");
    }

    public int getDUKPT(String id, PinpadOutputHandler handler) {
        return answer("GDU", handler);
    }

    public int genericCmd(String input, PinpadOutputHandler handler) {
        return answer("GEN", handler);
    }

    public int chipDirect(String command, PinpadOutputHandler handler) {
        return answer("CHP", handler);
    }
}
