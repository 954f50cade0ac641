/*
 * Exchanges messages between the payment library and an external communication driver.
 * enviaRecebeMensagem converts the library buffer to bytes and sends it. It then reads a two-byte
 * length header and the body, and stores the converted reply back in the library. Failures reach
 * the library through setContinuaNavegacao(-1), and enviaRecebeMensagem returns -1 while no driver
 * is held.
 */
package br.com.jaldazo.sitef.android;

import android.content.Context;

import br.com.jaldazo.sitef.JCliSiTefI;

final class GerComunicacao {
    private final JCliSiTefI clisitefi;
    private final Parametros listaParametros;
    private final Context context;

    private final static int COMUNICACAO_INDEFINIDA   = 0;
    private int porta                                 = 4096;
    private int tipoComunicacao                       = COMUNICACAO_INDEFINIDA;
    private String ip                                 = "";
    private IComunicacaoExterna driver = null;

    public GerComunicacao(JCliSiTefI clisitefi, Context context) {
        this.context = context;
        this.clisitefi = clisitefi;
        listaParametros = new Parametros();
    }

    /**
     * Sends each message both to the library's pin pad channel and to the local log.
     */
    private void log(String log) {
        clisitefi.pinPadBTExecuta(80, log);
        CliSiTefI.log("GerComunicacao", log);
    }

    public final void setIP(String ip) {
        this.ip = ip;
    }

    public final void setPorta(int porta) {
        this.porta = porta;
    }

    public final void setParametros(String parametros, String arquivo) {
        listaParametros.setParametro(parametros, arquivo);
    }

    public final void setTipoComunicacao(String TipoComunicacao) {
        this.tipoComunicacao = COMUNICACAO_INDEFINIDA;
    }

    public final int conecta() throws Exception {
        int ret = -1;
        driver = null;

        log("conecta: " + ret);

        return ret;
    }

    /**
     * Returns -1 when no driver is held; the driver reference is dropped either way.
     */
    public final int desconecta() {
        int ret = -1;

        if( driver != null ) {
            ret = driver.desconecta();
        }
        driver = null;

        return ret;
    }

    public final int enviaRecebeMensagem() throws Exception {
        if( driver == null ) {
            return -1;
        }

        try {
            final int MAX_BUFFER_SIZE = 20000;
            byte []buffer = PinPadCtrl.AscToBcd(clisitefi.getBuffer());

            driver.envia(buffer, 0, buffer.length);

            int total = 0;
            buffer = new byte[MAX_BUFFER_SIZE];
            // The header may arrive in two pieces, so one more read is tried for the missing bytes
            // before giving up.
            total += driver.recebe(buffer, total, 2);
            if( total != 2 ) {
                total += driver.recebe(buffer, total, 2 - total);
            }
            if( total != 2 ) {
                clisitefi.setContinuaNavegacao(-1);
                return -1;
            }

            // Message length, little-endian in the first two bytes
            int tamanho = (buffer[1]&0xFF)<<8 | buffer[0]&0xFF;
            // total already counts the two header bytes; e.g. header bytes 0x10, 0x02 give 0x0210
            // = 528, so reading stops once 528 bytes in all have arrived.
            do{
                total += driver.recebe(buffer, total, MAX_BUFFER_SIZE - total);
            }while(total < tamanho);

            String bufferString = PinPadCtrl.BcdToAsc(buffer, 0, total);

            clisitefi.setBuffer(bufferString);
        } catch (Exception ex) {
            clisitefi.setContinuaNavegacao(-1);
            CliSiTefI.logStackTrace(ex);
        }
        return 0;
    }
}
