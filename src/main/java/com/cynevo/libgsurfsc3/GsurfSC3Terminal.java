/*
 * A plain mutable holder for a terminal's identity and settings, with a getter and setter per
 * field and no checks. GsurfSC3 sets every field from its native core in fillTerminal once a
 * parameter file is present. It then reads the terminal code back to configure the clisitef
 * object. Before that, strings are null, numbers are 0 and the flag is false.
 */
package com.cynevo.libgsurfsc3;

public class GsurfSC3Terminal {
    private String  gsurfId;
    /**
     * Passed on to the clisitef object as its terminal code.
     */
    private String  terminalCode;
    private String  appVersion;
    /**
     * Set true only when the native core reports the char code 1.
     */
    private boolean enableLibsitef;
    private int     flowType;
    private String  serialNumber;
    private int     creditReverseLimit;
    private int     sendVoucherType;

    public String getGsurfId() {
        return gsurfId;
    }

    public void setGsurfId(String gsurfId) {
        this.gsurfId = gsurfId;
    }

    public String getTerminalCode() {
        return terminalCode;
    }

    public void setTerminalCode(String terminalCode) {
        this.terminalCode = terminalCode;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public boolean isEnableLibsitef() {
        return enableLibsitef;
    }

    public void setEnableLibsitef(boolean enableLibsitef) {
        this.enableLibsitef = enableLibsitef;
    }

    public int getFlowType() {
        return flowType;
    }

    public void setFlowType(int flowType) {
        this.flowType = flowType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getCreditReverseLimit() {
        return creditReverseLimit;
    }

    public void setCreditReverseLimit(int creditReverseLimit) {
        this.creditReverseLimit = creditReverseLimit;
    }

    public int getSendVoucherType() {
        return sendVoucherType;
    }

    public void setSendVoucherType(int sendVoucherType) {
        this.sendVoucherType = sendVoucherType;
    }
}
