package br.com.jaldazo.sitef.android;

import android.content.Context;
import android.util.Log;

import br.com.jaldazo.sitef.JCliSiTefI;

/**
 * Android layer over the CliSiTef core: configures it and runs its interactive functions, each on a
 * worker thread (FuncoesInternas) that hands every step to an ICliSiTefListener on the main thread.
 */
public class CliSiTefI {
    /**
     * Every line is logged under this tag, and the caller's tag is put at the front of the
     * message.
     */
    private static final String LOG_TAG = "CliSiTefI";

    private final Context context;
    private final JCliSiTefI jCliSiTefI;
    private FuncoesInternas funcoesInternas;

    /** Stage of a function started by startTransaction, and of a finalisation by finishTransaction. */
    public static final int STAGE_TRANSACTION = 1;
    public static final int STAGE_FINISH = 2;

    public CliSiTefI(Context context) {
        this.context = context;
        this.jCliSiTefI = new JCliSiTefI();
        // The core works in the app files directory. GsurfSC3Clisitef reads CLSIT from the same
        // place and copies the translation file there.
        this.jCliSiTefI.setDiretorioTrabalho(context.getFilesDir().getAbsolutePath());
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

    /**
     * Starts an interactive function; its steps and result reach the listener.
     * @return 10000 when it started, else the core's error code (also reported to the listener)
     */
    public int startTransaction(ICliSiTefListener listener, int funcao, String valor, String cupomFiscal,
                                String dataFiscal, String horaFiscal, String operador, String restricoes) {
        int rc = jCliSiTefI.iniciaFuncaoSiTefInterativo(funcao, valor, cupomFiscal, dataFiscal, horaFiscal,
                operador, restricoes);
        log(LOG_TAG, "startTransaction " + funcao + " rc=" + rc);
        // A new FuncoesInternas replaces the previous one, so continueTransaction and
        // abortTransaction act on the latest function. rc is handed to it so that a refusal also
        // reaches the listener.
        funcoesInternas = new FuncoesInternas(this, listener);
        return funcoesInternas.processoIterativo(STAGE_TRANSACTION, rc);
    }

    /**
     * Confirms (confirma 1) or undoes (0) the transactions of the fiscal coupon, as an interactive
     * function of stage STAGE_FINISH.
     */
    public int finishTransaction(ICliSiTefListener listener, int confirma, String cupomFiscal, String dataFiscal,
                                 String horaFiscal, String paramAdic) {
        int rc = jCliSiTefI.finalizaFuncaoSiTefInterativo(confirma, cupomFiscal, dataFiscal, horaFiscal, paramAdic);
        log(LOG_TAG, "finishTransaction " + confirma + " rc=" + rc);
        // As in startTransaction, the finalisation gets its own FuncoesInternas, which replaces
        // the previous one.
        funcoesInternas = new FuncoesInternas(this, listener);
        return funcoesInternas.processoIterativo(STAGE_FINISH, rc);
    }

    /** Answers the step the listener was given; -1 when no function is running. */
    public int continueTransaction(String data) {
        // A call made before any function has started returns -1 and does not touch the core.
        return funcoesInternas == null ? -1 : funcoesInternas.continueTransaction(data);
    }

    /** Leaves the current step: 1 asks it again, -1 cancels the function; -1 when none is running. */
    public int abortTransaction(int status) {
        return funcoesInternas == null ? -1 : funcoesInternas.abortTransaction(status);
    }

    /** Transactions approved by the server and not yet confirmed or undone. */
    public int getQttPendingTransactions(String dataFiscal, String cupomFiscal) {
        return jCliSiTefI.obtemQuantidadeTransacoesPendentes(dataFiscal, cupomFiscal);
    }

    public void setVirtualPinPad(boolean virtual) {
        jCliSiTefI.setPinPadVirtual(virtual);
    }

    /**
     * This is package-private, so only classes of this package drive the core's steps.
     */
    int continuaFuncaoSiTefInterativo() {
        return jCliSiTefI.continuaFuncaoSiTefInterativo();
    }

    void setContinuaNavegacao(int continuaNavegacao) {
        jCliSiTefI.setContinuaNavegacao(continuaNavegacao);
    }

    public int getProximoComando() {
        return jCliSiTefI.getProximoComando();
    }

    public int getTipoCampo() {
        return jCliSiTefI.getTipoCampo();
    }

    public int getTamanhoMinimo() {
        return jCliSiTefI.getTamanhoMinimo();
    }

    public int getTamanhoMaximo() {
        return jCliSiTefI.getTamanhoMaximo();
    }

    public String getBuffer() {
        return jCliSiTefI.getBuffer();
    }

    public void setBuffer(String buffer) {
        jCliSiTefI.setBuffer(buffer);
    }

    public JCliSiTefI getJCliSiTefI() {
        return jCliSiTefI;
    }
}
