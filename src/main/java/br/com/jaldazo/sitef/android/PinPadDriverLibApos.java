/*
 * Declares a driver whose constructor always logs an error and throws, so no instance can ever be
 * created, and whose isImplemented returns false so callers can check before trying to build one.
 * The remaining interface methods only return fixed defaults: start fails, features report no
 * ABECS support, reads give empty results and write reports zero bytes.
 */
package br.com.jaldazo.sitef.android;

import android.app.Activity;
import android.util.Log;

class PinPadDriverLibApos implements IPinPadDriver {
    public PinPadDriverLibApos(
        Activity ctx,
        PPMessageHandler ppMessageHandler,
        boolean provisaoErrosFalsPositivos
    ) {
        // Driver não implementado: a construção sempre falha
        Log.e("PinPadDriverLibApos", "Not implemented.");
        throw new RuntimeException("PinPadDriverLibApos not implemented.");
    }

    public static boolean isImplemented() {
        return false;
    }

    @Override
    public boolean start() {
        return false;
    }

    @Override
    public void terminate() {
    }

    @Override
    public void flush() {
    }

    @Override
    public PinPadDriverFeatures getFeatures() {
        return new PinPadDriverFeatures(
            AbecsSupportLevel.ABECS_SUPPORT_0_NONE,
            true
        );
    }

    @Override
    public PinPadDriverReadResult<Byte> readCtrl(int timeoutMSecs) {
        return new PinPadDriverReadResult<Byte>();
    }

    @Override
    public PinPadDriverReadResult<Byte> readSyn(int timeoutMSecs) {
        return new PinPadDriverReadResult<Byte>();
    }

    @Override
    public PinPadDriverReadResult<byte[]> readData(int len) {
        return new PinPadDriverReadResult<byte[]>();
    }

    @Override
    public int write(byte[] buffer) {
        return 0;
    }
}
