// Stand-in for the pin pad vendor's SDK (a device, which cannot be had here): the answer of a pin
// pad command (its three-letter name, result code and output).
package com.ingenico.lar.bc;

public class PinpadOutput {
    private final String command;
    private final int resultCode;
    private final String result;

    public PinpadOutput(String command, int resultCode, String result) {
        this.command = command;
        this.resultCode = resultCode;
        this.result = result;
    }

    public String getCommand() {
        return command;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return command + " " + resultCode + " [" + result + "]";
    }
}
