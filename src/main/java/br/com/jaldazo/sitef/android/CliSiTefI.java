package br.com.jaldazo.sitef.android;

import android.content.Context;
import android.util.Log;

import br.com.jaldazo.sitef.JCliSiTefI;

/**
 * Android layer over the CliSiTef core: configures it and runs its interactive functions.
 */
public class CliSiTefI {
    private static final String LOG_TAG = "CliSiTefI";

    private final Context context;
    private final JCliSiTefI jCliSiTefI;

    public CliSiTefI(Context context) {
        this.context = context;
        this.jCliSiTefI = new JCliSiTefI();
    }

    public static void log(String tag, String msg) {
        Log.d(LOG_TAG, tag + ": " + msg);
    }

    public static void logStackTrace(Throwable t) {
        Log.e(LOG_TAG, Log.getStackTraceString(t));
    }

    /**
     * Hands the SiTef address, merchant and terminal codes and the additional parameters to the core.
     * @return 0 when the core accepts them, else its error code
     */
    public int configure(String enderecoSitef, String codigoLoja, String numeroTerminal, String parametrosAdicionais) {
        int rc = jCliSiTefI.configuraIntSiTefInterativoEx(enderecoSitef, codigoLoja, numeroTerminal, parametrosAdicionais);
        log(LOG_TAG, "configure " + enderecoSitef + " " + codigoLoja + " " + numeroTerminal + " rc=" + rc);
        return rc;
    }

    public JCliSiTefI getJCliSiTefI() {
        return jCliSiTefI;
    }
}
