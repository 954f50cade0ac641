/*
 * Declares what a pin pad connection driver offers: writing bytes, reading data, sync and control
 * bytes within a timeout, starting, flushing and terminating the link, and reporting its features.
 * The TIPO_CONEXAO and PINPAD_TIPO constants are separate numberings. For example, the Bluetooth
 * library is 3 in one set and 5 in the other, so a value from one set cannot stand in for the
 * other.
 */
package br.com.jaldazo.sitef.android;

interface IPinPadDriver {
    public int TIPO_CONEXAO_NENHUM = 0;
    public int TIPO_CONEXAO_SERIAL_USB = 1;
    public int TIPO_CONEXAO_BLUETOOTH = 2;
    public int TIPO_CONEXAO_BLUETOOTH_LIB = 3;
    public int TIPO_CONEXAO_APOS = 4;

    public int PINPAD_TIPO_NENHUM = 0;
    public int PINPAD_TIPO_AUTO = 1;
    public int PINPAD_TIPO_BLUETOOTH = 2;
    public int PINPAD_TIPO_USB = 3;
    public int PINPAD_TIPO_APOS = 4;
    public int PINPAD_TIPO_BLUETOOTH_LIB = 5;

    enum AbecsSupportLevel {
        ABECS_SUPPORT_0_NONE(0),
        ABECS_SUPPORT_1_UNENCRYPTED(1),
        ABECS_SUPPORT_2_ENCRYPTED(2);

        /**
         * Numeric level carried by each constant, equal to its position from 0 to 2.
         */
        int code;

        AbecsSupportLevel(int code) {
            this.code = code;
        }
    }

    class PinPadDriverFeatures {
        AbecsSupportLevel abecsSupportLevel;
        boolean pinpadSharesScreen;

        public PinPadDriverFeatures(AbecsSupportLevel abecsSupportLevel, boolean pinpadSharesScreen) {
            this.abecsSupportLevel = abecsSupportLevel;
            this.pinpadSharesScreen = pinpadSharesScreen;
        }

        public AbecsSupportLevel getAbecsSupportLevel() {
            return abecsSupportLevel;
        }

        public boolean pinpadSharesScreen() {
            return pinpadSharesScreen;
        }
    }

    public int write(byte[] data);

    public PinPadDriverReadResult<byte[]> readData(int timeoutMilliseconds);

    public PinPadDriverReadResult<Byte> readSyn(int timeoutMilliseconds);

    public PinPadDriverReadResult<Byte> readCtrl(int timeoutMilliseconds);

    public void terminate();

    public boolean start();

    public void flush();

    PinPadDriverFeatures getFeatures();
}
