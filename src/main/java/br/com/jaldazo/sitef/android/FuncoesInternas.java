/*
 * Runs an interactive payment-library function on a worker thread and relays each step to a
 * listener on the Android main thread. processoIterativo starts the worker when given code 10000.
 * The worker calls continuaFuncaoSiTefInterativo repeatedly, and each time it gets 10000 again it
 * posts onData and blocks until continueTransaction or abortTransaction wakes it. The worker and
 * the callers share the espera, rodando, continueStatus, result and currentStage fields. When the
 * loop ends, processoI is cleared and the final code goes out through onTransactionResult.
 */
package br.com.jaldazo.sitef.android;

import android.os.Handler;
import android.os.Looper;

final class FuncoesInternas {
    private final CliSiTefI clisitefi;

    private int continueStatus = 0;
    private int result = 0;
    private boolean rodando = false;
    private boolean espera = true;

    private ICliSiTefListener listener;
    private int currentStage = 0;

    public FuncoesInternas(CliSiTefI clisitefi, ICliSiTefListener listener) {
        this.clisitefi = clisitefi;
        this.listener = listener;

        this.rodando = false;
        // Overrides the field's initial true, so nothing waits until the worker raises the flag
        // for a data request.
        this.espera = false;
        this.continueStatus = 0;
    }

    public void setListener(ICliSiTefListener newListener) {
        listener = newListener;
    }

    public ICliSiTefListener getListener() {
        return listener;
    }

    private Thread processoI = null;

    /**
     * Returns rc at once in both branches; with 10000 the real outcome arrives later through
     * onTransactionResult.
     */
    public synchronized int processoIterativo(int stage, int rc) {
        if (rc == 10000) {
            this.currentStage = stage;

            processoI = new Thread() {
                private void esperaFimColeta() throws InterruptedException {
                    // Locks the thread object itself, the same monitor continueTransaction and
                    // abortTransaction take through processoI, so their notifyAll reaches this
                    // wait.
                    synchronized (this) {
                        while (espera) {
                            wait();
                        }
                    }
                }

                @Override
                public void run() {
                    try {
                        continueStatus = 0;
                        rodando = true;
                        do {
                            if (!rodando) {
                                rodando = true;
                                clisitefi.setContinuaNavegacao(continueStatus);
                            }
                            result = clisitefi.continuaFuncaoSiTefInterativo();

                            // Without a listener a 10000 result goes straight back into the
                            // library with no wait.
                            if (result == 10000 && listener != null) {
                                // Raised before the post because a reply can only follow onData;
                                // if the flag were set after, a quick reply could clear it first
                                // and leave the wait stuck.
                                espera = true;
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onData(currentStage, clisitefi.getProximoComando(),
                                                clisitefi.getTipoCampo(), clisitefi.getTamanhoMinimo(),
                                                clisitefi.getTamanhoMaximo(), clisitefi.getBuffer().getBytes());
                                    }
                                });
                                esperaFimColeta();
                            }
                        } while (result == 10000);
                    } catch (Exception e) {
                        // A failed call or wait ends the function with an error, which the
                        // listener still gets below.
                        result = -1;
                    }

                    if (listener != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Cleared before the listener runs, so a continue or abort issued
                                // from onTransactionResult returns -1.
                                if (processoI != null) {
                                    CliSiTefI.log("FuncoesInternas", "Anulando a Thread:" + currentStage);
                                    processoI = null;
                                }
                                listener.onTransactionResult(currentStage, result);
                            }
                        });
                    }
                }
            };
            processoI.start();
        } else {
            listener.onTransactionResult(currentStage, rc);
        }
        return rc;
    }

    /**
     * Stores the reply buffer and a continue status of 0, then wakes the worker; returns -1 when
     * no worker is active.
     */
    public synchronized int continueTransaction(String buffer) {
        if (processoI != null) {
            clisitefi.setBuffer(buffer);
            clisitefi.setContinuaNavegacao(0);

            synchronized (processoI) {
                espera = false;
                processoI.notifyAll();
                return 0;
            }
        } else {
            return -1;
        }
    }

    /**
     * Does not stop the thread: it stores transactionStatus and clears rodando, and on its next
     * pass the worker hands that status to setContinuaNavegacao before calling the library again.
     */
    public synchronized int abortTransaction(int transactionStatus) {
        if (processoI != null) {
            rodando = false;
            continueStatus = transactionStatus;

            synchronized (processoI) {
                espera = false;
                processoI.notifyAll();
                return 0;
            }
        } else {
            return -1;
        }
    }
}
