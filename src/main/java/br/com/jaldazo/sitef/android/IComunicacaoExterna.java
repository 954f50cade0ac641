package br.com.jaldazo.sitef.android;

import java.io.IOException;

/**
 * A link to the transaction server, used by GerComunicacao.
 */
interface IComunicacaoExterna {
    /**
     * Sends length bytes of buffer starting at offset.
     * @return the number of bytes sent
     */
    int envia(byte[] buffer, int offset, int length) throws IOException;

    /**
     * Reads up to length bytes into buffer starting at offset.
     * @return the number of bytes read
     */
    int recebe(byte[] buffer, int offset, int length) throws IOException;

    /**
     * @return 0 when the link was closed, else an error code
     */
    int desconecta();
}
