package br.com.jaldazo.sitef.android;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

/**
 * Adapta uma biblioteca que atenda às interfaces definidas em PPCompLib à
 * interface IPinPadDriver. Esta classe implementa toda a infraestrutura
 * necessária para essa adaptação.
 */
abstract class PinPadDriverLib implements IPinPadDriver {
    final static String LOGTAG = "PPDriverLib";

    private String ppCompCmd;
    private final PPBuffer ppCompResult = new PPBuffer();
    private Queue<String> notifyQueue = new LinkedList<String>();

    public PinPadDriverLib() {
    }

    @Override
    public boolean start() {
        return true;
    }

    @Override
    public void terminate() {
    }

    @Override
    public int write(byte[] buffer) {
        int ans = buffer.length;

        // A single byte is a link-level control, not a command: 24 cancels the running command and
        // 21 asks for the last response again.
        if (buffer.length == 1) {
            if (buffer[0] == 24) {
                // Cancelar a operação em andamento
                int ppStatus = abortCmd();
                if (ppStatus != 0) {
                    // Erro no abort
                    Log.e(LOGTAG, "PP_Abort error: " + ppStatus);
                    // Dropping the command makes a later setResult queue a lone NAK (21) instead
                    // of a frame.
                    ppCompCmd = null;
                    ans = -1;
                }

                // The abort answer byte 4 is queued even when the abort failed, so readCtrl still
                // receives a reply.
                ppCompResult.setByteResult((byte) 4);
            } else if (buffer[0] == 21) {
                // Reenvie o último comando
                ppCompResult.reset();
            }
        } else {
            // Inicie um novo comando
            if (buffer.length < 7) {
                // Frames need at least start byte, three command letters and ETX plus two CRC
                // bytes, so anything under 7 bytes cannot carry a command.
                throw new Error("Invalid PPComp input (" + buffer.length + ").");
            }

            // Repasse o comando
            ppCompCmd = new String(buffer, 1, 3, StandardCharsets.ISO_8859_1);
            CliSiTefI.log(LOGTAG, "cmd [" + ppCompCmd + "]");
            // Notifications left over from the previous command must not be delivered to the new
            // one.
            synchronized (notifyQueue) {
                notifyQueue.clear();
            }
            CmdResult res = startCmd(ppCompCmd, buffer);
            // The start answer is buffered with a leading ACK, so readCtrl sees 6 before readSyn
            // sees the STX.
            ppCompResult.setResult(
                ppCompCmd,
                res.getPpStatus(),
                res.getPpOutput(),
                true
            );
        }

        return ans;
    }

    @Override
    public PinPadDriverReadResult<Byte> readCtrl(int timeoutMSecs) {
        // Aguarde um byte
        PinPadDriverReadResult<Byte> ans = new PinPadDriverReadResult<Byte>();
        Byte data;

        ans.error = true;
        ans.complete = false;
        ans.data = null;

        data = ppCompResult.readFirst();
        if (
            (data != null) && (
                (data == 4) ||
                (data == 6) ||
                (data == 21)
            )
        ) {
            ans.error = false;
            ans.complete = true;
            ans.data = data;
        }

        return ans;
    }

    @Override
    public PinPadDriverReadResult<Byte> readSyn(int timeoutMSecs) {
        // Aguarde um byte
        PinPadDriverReadResult<Byte> ans = new PinPadDriverReadResult<Byte>();
        Byte data;

        ans.error = true;
        ans.complete = false;
        ans.data = null;

        // Polling only happens once the buffered answer is fully read; an unread response is
        // delivered first.
        if (ppCompResult.length() == 0) {
            // Faça o polling do comando bloqueante
            long startTime = System.currentTimeMillis();
            // A timeout of -1 makes the loop run exactly once, so each readSyn call polls the
            // library a single time.
            do {
                StringBuffer cmdParams = new StringBuffer();

                // Procure uma intervenção do usuário na fila de notificações
                boolean hasNotify;
                // Queued notifications take priority over polling the blocking command.
                synchronized (notifyQueue) {
                    if (!notifyQueue.isEmpty()) {
                        cmdParams.setLength(0);
                        cmdParams.append(notifyQueue.remove());
                        hasNotify = true;
                    } else {
                        hasNotify = false;
                    }
                }

                // Verifique comando bloqueante
                CmdResult res = hasNotify ?
                    new CmdResult(StCode.PP_NOTIFY, cmdParams, true) :
                    checkBlockingCmd(ppCompCmd, cmdParams);

                // Verifique o estado do comando
                ans.error = false;
                // PP_PROCESSING keeps the command open; any other status, including PP_NOTIFY,
                // yields a frame to be read.
                if (res.getPpStatus() != StCode.PP_PROCESSING) {
                    if (res.getPpStatus() == StCode.PP_NOTIFY) {
                        // Não encerre o comando
                        ppCompResult.setResult("NTM", StCode.ST_OK, res.getPpOutput(), false);
                    } else {
                        // Encerre o comando com uma resposta
                        ppCompResult.setResult(ppCompCmd, res.getPpStatus(), res.getPpOutput(), false);
                    }
                    ans.complete = true;
                    break;
                }
                ans.complete = false;
            } while (
                (timeoutMSecs != -1) &&
                ((System.currentTimeMillis() - startTime) < timeoutMSecs)
            );
        }

        // Verifique se o comando foi encerrado
        data = ppCompResult.readFirst();
        // Only STX (22) counts as a completed read; readData then rewinds over it.
        if ((data != null) && (data == 22)) {
            ans.error = false;
            ans.complete = true;
            ans.data = data;
        }

        return ans;
    }

    @Override
    public PinPadDriverReadResult<byte[]> readData(int len) {
        PinPadDriverReadResult<byte[]> ans = new PinPadDriverReadResult<byte[]>();

        // Desfaça a leitura de STX e a interpretação dos bytes restantes
        ans.error = false;
        ans.complete = false;
        ans.data = null;
        // readData may only follow a byte read by readSyn or readCtrl; an empty buffer here means
        // the caller broke that order.
        if (ppCompResult.length() == 0) {
            throw new Error("Invalid PIN pad response length");
        }
        // Rewinding one byte puts the STX back so the returned data holds the whole frame from STX
        // to CRC.
        ans.complete = ppCompResult.rewind(1);
        if (!ans.complete) {
            ans.error = true;
        } else {
            ans.data = ppCompResult.read();
        }

        return ans;
    }

    @Override
    public void flush() {
        ppCompResult.clear();
    }

    /**
     * Messages reach readSyn through the queue; e.g. "Insira\no cartão" becomes "Insira o cart_o",
     * cut to 32 characters.
     */
    private void forceNotify(String msg) {
        // Normaliza a mensagem para até 32 caracteres ASCII
        String text = msg.replace('\r', ' ').replace('\n', ' ').replace('\t', ' ').trim()
            .replaceAll("[^\\p{ASCII}]", "_");
        if (text.length() > 32) {
            text = text.substring(0, 32);
        }
        synchronized (notifyQueue) {
            notifyQueue.add(text);
        }
    }

    /**
     * Este objeto é simplesmente um par. Não há como subclassificar
     * convenientemente os resultados para encapsular todas as informações
     * específicas do comando (se houver). Portanto, pode ser necessário chamar
     * getPpOutputString e depois getPpStatus para interpretar o resultado.
     */
    static class CmdResult {
        private StCode ppStatus;
        private byte[] ppOutput;

        /**
         * Configura o objeto do resultado
         * 
         * @param status Estado da execução do comando (se 
         *              iniciado com sucesso e ainda não encerrado).
         * @param output Saída do comando (se iniciado com sucesso e encerrado).
         *              Se não for nulo, deverá incluir o size <N...>.
         */
        private void init(StCode status, byte[] output) {
            ppOutput = output;
            ppStatus = status;
        }

        /**
         * Construtor das mensagens de saída do comando
         * @param status Estado da execução do comando.
         * @param output Bytes da saída do comando (null = output vazio).
         */
        public CmdResult(StCode status, byte[] output) {
            init(status, output);
        }
        
        /**
         * Construtor das mensagens de saída ISO-8859-1
         * @param status Estado da execução do comando.
         * @param output String de saída ISO-8859-1 (null = output vazio)
         * @param addSize true: adiciona o formato <N...> com 3 dígitos de size
         */
        public CmdResult(StCode status, StringBuffer output, boolean addSize) {
            byte[] parmInfo;
            int pos = 0;
            if (output == null) {
                parmInfo = null;
            } else {
                if (addSize) {
                    // With addSize the output is prefixed by its length in three digits, e.g.
                    // "ABCDE" becomes "005ABCDE".
                    parmInfo = new byte[3 + output.length()];
                    byte[] tam = String.format("%03d", output.length()).getBytes();
                    parmInfo[pos++] = tam[0];
                    parmInfo[pos++] = tam[1];
                    parmInfo[pos++] = tam[2];
                } else {
                    parmInfo = new byte[output.length()];
                }

                System.arraycopy(
                    output.toString().getBytes(StandardCharsets.ISO_8859_1),
                    0,
                    parmInfo,
                    pos,
                    output.length()
                );
            }
            init(status, parmInfo);
        }

        /**
         * Construtor para comandos sem saída nem estado de comando bloqueante
         * @param status Estado da execução do comando.
         */
        public CmdResult(StCode status) {
            init(status, null);
        }

        public byte[] getPpOutput() {
            return ppOutput;
        }

        public String getPpOutputString() {
            return
                (ppOutput == null) ? null :
                new String(ppOutput, StandardCharsets.ISO_8859_1);
        }

        public StCode getPpStatus() {
            return ppStatus;
        }
    }

    /**
     * Uma resposta ao PIN pad pode ter os seguintes formatos:
     *
     *    1. ACK;            \x06
     *    2. STX + ... + ETX + CRC \x16...\x17\xXX\xXX
     *    3. ACK + STX + ...
     *    4. \x04 (abort) ou NAK \x15
     *
     * Esta classe não faz conversão de charset e trabalha apenas
     * com bytes.
     */
    private final class PPBuffer {
        /**
         * readPos marks the next unread byte; it never goes past buffer.length.
         */
        private byte[] buffer;
        private int readPos;

        PPBuffer() {
            clear();
        }

        /**
         * Garantir um buffer limpo
         */
        void clear() {
            buffer = new byte[0];
            readPos = 0;
        }

        /**
         * Prepara o reenvio da última resposta (após um NAK).
         */
        void reset() {
            // After a NAK the frame is resent without its ACK, which was already delivered.
            if ((buffer.length > 0) && (buffer[0] == 6)) {
                readPos = 1;  // Pular o ACK inicial
            } else {
                readPos = 0;  // Reler desde o início
            }
        }

        public int length() {
            return (buffer.length - readPos);
        }

        public void setByteResult(Byte b) {
            readPos = 0;
            if (b == null) {
                buffer = new byte[0];
            } else {
                buffer = new byte[1];
                buffer[0] = b;
            }
        }

        private byte[] adicionaCmdEStatus(String cmd, StCode ppStatus, byte[] ppOutput) {
            // Layout is 3 command bytes, 3 status digits, then the output, e.g. "GIN" with status
            // 0 gives "GIN000" plus output.
            byte tramaEnviar[] = new byte[ppOutput.length + 2 * 3];
            int pos = 0;

            NEXT: {
                byte[] pp;

                // The command must have at least three characters, and the status code at most
                // three digits.
                pp = cmd.getBytes(StandardCharsets.ISO_8859_1);
                for (int i = 0; i < 3; pos++, i++) {
                    tramaEnviar[pos] = pp[i];
                }

                pp = String.format(
                    Locale.ENGLISH, "%03d", ppStatus.code()
                ).getBytes(StandardCharsets.ISO_8859_1);
                for (int i = 0; i < 3; pos++, i++) {
                    tramaEnviar[pos] = pp[i];
                }
            }

            System.arraycopy(
                ppOutput, 0, tramaEnviar, pos, ppOutput.length
            );

            return tramaEnviar;
        }

        private byte[] escapaCtrl(byte[] buffer) {
            // Each byte grows to at most two when escaped, so twice the input length always fits.
            byte tramaEnviar[] = new byte[buffer.length * 2 + 6];
            int pos2 = 0;
			 
            NEXT: for (int c : buffer) {
				// STX (22), ETX (23) and the escape byte 19 itself are sent as 19 followed by the
				// byte plus 0x20, e.g. 22 becomes 19, 54.
				if (
						(c == 22) ||
						(c == 23) ||
						(c == 19)
					) {
					tramaEnviar[pos2++] = 19;
                    c += 0x20;  // Byte escapado é deslocado
				}
                tramaEnviar[pos2++] = (byte)c;
            }
			
            return Arrays.copyOfRange(tramaEnviar, 0, pos2);
        }

        public void setResult(String cmd, StCode ppStatus, byte[] ppOutput, boolean addAck) {
            readPos = 0;
			 
            // With no current command, such as after a failed abort, the answer is a NAK.
            if (cmd == null) {
                buffer = new byte[1];
                buffer[0] = 21;
                return;
            }
            if (ppOutput == null) {
                // A started command's plain success with no output is just an ACK; a finished one
                // still gets its frame, with an empty output.
                if (ppStatus == StCode.ST_OK && addAck) {
                    buffer = new byte[1];
                    buffer[0] = 6;
                    return;
                }
                ppOutput = new byte[0];
            }
            if (ppStatus == StCode.PP_NOTIFY) {
                ppStatus = StCode.ST_OK;
                cmd = "NTM";
            }

            byte[] linkPayload = adicionaCmdEStatus(cmd, ppStatus, ppOutput);
            byte[] linkPayloadEscaped = escapaCtrl(linkPayload);
            // The CRC covers the unescaped payload, not the escaped bytes that are sent.
            short crc = PinPadCtrl.crc16(
                linkPayload,  // sem os escapes
                0, linkPayload.length,
                true
            );

            int pos = 0;
            int tamTramaEnviar = addAck ? 1 : 0;  // ACK;
            tamTramaEnviar += 1;  // STX
            tamTramaEnviar += linkPayloadEscaped.length;  // CMD
            tamTramaEnviar += 1;  // ETX
            tamTramaEnviar += 2;  // CRC

            // Criar respostas com e sem ACK
            buffer = new byte[tamTramaEnviar];
            if (addAck) {
                buffer[pos++] = 6;
            }
            buffer[pos++] = 22;

            System.arraycopy(
                linkPayloadEscaped, 0,
                buffer, pos,
                linkPayloadEscaped.length);
            pos += linkPayloadEscaped.length;

            buffer[pos++] = 23;

            // CRC
            buffer[pos++] = (byte)((crc >> 8) & 0xFF);  // MSB
            buffer[pos++] = (byte)(crc & 0xFF);
        }

        /**
         * Retornar o primeiro byte livre
         * @return O Byte de código ou nulo.
         */
        public Byte readFirst() {
            Byte readByte;
            if (readPos < buffer.length) {
                readByte = buffer[readPos];
                // Any other byte is only logged; it is still consumed and returned.
                switch (readByte) {
                case 4:   // cancelar
                case 21:  // reproduzir a última operação
                case 6:
                case 22:
                    break;
                default:
                    Log.e(LOGTAG, "Unexpected byte: " + String.valueOf(readByte));
                }
                readPos++;
            } else {
                readByte = null;
            }
            return readByte;
        }

        /**
         * Desfazer leituras anteriores de forma que elas possam ser ler de novo.
         * @param nLengthsAgo Quantos bytes recuar?
         * @return Verdadeiro = os bytes foram recuados.
         */
        public boolean rewind(int nLengthsAgo) {
            int newReadPos = readPos - nLengthsAgo;
            // A position equal to the length is refused, so a rewind always leaves at least one
            // byte to read.
            if ((newReadPos < 0) || (newReadPos >= buffer.length)) {
                return false;
            }
            readPos = newReadPos;
            return true;
        }

        /**
         * Retornar o buffer correspondente aos bytes não lidos.
         * @return Buffer.
         */
        public byte[] read() {
            byte[] unread = Arrays.copyOfRange(buffer, readPos, buffer.length);
            readPos = buffer.length;
            return unread;
        }
    }

    /**
     * Interromper um comando anterior.
     * @return 0 se o comando foi abortado; senão, o código de erro.
     */
    abstract int abortCmd();

    /**
     * Executar o comando de processamento
     * @param cmd Identifique o comando.
     * @param parm O buffer deverá ter o formato:
     *      byte[0            ] = início da trama
     *      byte[1, 2, 3      ] = <CMD>
     *      byte[4 .. N-4     ] = parâmetros, cada um precedido por 3 dígitos
     *                            indicando o seu tamanho
     *      byte[N-3 .. N-1   ] = ETX + CRC
     * @return Resultado do comando.
     */
    abstract CmdResult startCmd(String cmd, byte[] parm);

    /**
     * Alguns comandos podem ser bloqueantes, esperando por alguma entrada do
     * usuário (p. ex, leitura de PIN). O readSyn chama este método
     * repetidamente, até que o comando termine.
     * @param cmd Comando em andamento.
     * @param ret Buffer auxiliar repassado à biblioteca.
     * @see #startCmd(String, byte[]) Para conhecer o formato da trama.
     * @return Status atual da execução do comando.
     */
    abstract CmdResult checkBlockingCmd(String cmd, StringBuffer ret);
}
