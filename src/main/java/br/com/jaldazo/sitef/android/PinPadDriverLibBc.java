/*
 * Connects an IPPCompLib to the frame protocol handled by PinPadDriverLib. The base class passes
 * each raw command frame to startCmd, which splits it into length-prefixed parameters and calls
 * the matching library function. Commands that only start a blocking operation return no output,
 * and readSyn later calls checkBlockingCmd repeatedly until the library stops reporting
 * processing. Both paths, and abortCmd, go through the library given to setPpCompLib, so it must
 * be set before any command is written.
 */
package br.com.jaldazo.sitef.android;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

abstract class PinPadDriverLibBc extends PinPadDriverLib {
    final static String LOGTAG = "PPDriverLib/Bc";

    private IPPCompLib ppCompLib;

    /**
     * Must be called before the first write, since abortCmd, startCmd and checkBlockingCmd all
     * call into this library.
     */
    void setPpCompLib(IPPCompLib ppCompLib) {
        this.ppCompLib = ppCompLib;
    }

    public static boolean isImplemented() {
        return true;
    }

    @Override
    public PinPadDriverFeatures getFeatures() {
        // Sem suporte a ABECS
        return new PinPadDriverFeatures(
            AbecsSupportLevel.ABECS_SUPPORT_0_NONE,
            true
        );
    }

    @Override
    int abortCmd() {
        return ppCompLib.PP_Abort();
    }

    /**
     * Splits a run of parameters, each preceded by three decimal digits giving its length: for
     * "003ABC002XY" it reads 3, takes "ABC", reads 2, takes "XY". An empty string yields an empty
     * array, and a non-numeric or overrunning length throws.
     */
    private static String[] extraiParametros(String parm) {
        int pos = 0, len;
        List<String> l = new ArrayList<String>();
        while (pos < parm.length()) {
            // Arguments are evaluated left to right, so substring uses the old pos and pos then
            // moves past the three digits; the next line advances past the value the same way.
            len = Integer.parseInt(parm.substring(pos, pos += 3));
            l.add(parm.substring(pos, pos += len));
        }
        return l.toArray(new String[0]);
    }

    /**
     * The parameter text drops the start byte and the three command characters at the front, and
     * the ETX and two CRC bytes at the end. A 7-byte frame, the shortest that write accepts, gives
     * an empty string and so no parameters.
     */
    @Override
    CmdResult startCmd(String cmd, byte[] parm) {
        // Ler os parâmetros
        String parmStrings[] = extraiParametros(
            new String(parm, 4, parm.length - 3 - 4, StandardCharsets.ISO_8859_1));

        // Executar o comando
        int ppStatus;
        StringBuffer ppOutput = new StringBuffer();
        // Commands that finish at once break out of the labelled block and keep ppOutput, filled
        // or empty. Commands that only start a blocking operation fall through to the line that
        // sets ppOutput to null, so with ST_OK the base class answers with a bare ACK and readSyn
        // then polls checkBlockingCmd.
        NEXT: {
            if (cmd.equals("OPN")) {  // open?
                ppStatus = ppCompLib.PP_Open();
                break NEXT;

            } else if (cmd.equals("CLO")) {  // close?
                ppStatus = ppCompLib.PP_Close(parmStrings[0]);
                break NEXT;

            } else if (cmd.equals("DSP")) {  // display?
                ppStatus = ppCompLib.PP_Display(parmStrings[0]);
                break NEXT;

            } else if (cmd.equals("DEX")) {  // display estendido?
                ppStatus = ppCompLib.PP_DisplayEx(parmStrings[0]);
                break NEXT;

            } else if (cmd.equals("GKY"))  // get key?
                ppStatus = ppCompLib.PP_StartGetKey();

            else if (cmd.equals("GPN"))  // read PIN?
                ppStatus = ppCompLib.PP_StartGetPIN(parmStrings[0]);

            else if (cmd.equals("RMC"))  // remove card?
                ppStatus = ppCompLib.PP_StartRemoveCard(parmStrings[0]);

            else if (cmd.equals("GEN"))  // generic cmd?
                ppStatus = ppCompLib.PP_StartGenericCmd(parmStrings[0]);

            else if (cmd.equals("CKE"))  // check event?
                ppStatus = ppCompLib.PP_StartCheckEvent(parmStrings[0]);

            else if (cmd.equals("GCR")) {  // get card?
                // Without parameters, GCR continues a card read instead of starting a new one.
                if (parmStrings.length == 0) {
                    // sem parâmetros: retomar a leitura
                    ppStatus = ppCompLib.PP_ResumeGetCard();
                } else {
                    ppStatus = ppCompLib.PP_StartGetCard(parmStrings[0]);
                }
            } else if (cmd.equals("GOC"))  // chip?
                ppStatus = ppCompLib.PP_StartGoOnChip(
                    parmStrings[0], parmStrings[1], parmStrings[2]);

            else if (cmd.equals("FNC")) {  // end chip?
                ppStatus = ppCompLib.PP_FinishChip(
                    parmStrings[0], parmStrings[1], ppOutput);
                break NEXT;

            } else if (cmd.equals("CHP"))  // chip direct?
                ppStatus = ppCompLib.PP_StartChipDirect(parmStrings[0]);

            else if (cmd.equals("CNG")) {  // change parameter
                ppStatus = ppCompLib.PP_ChangeParameter(parmStrings[0]);
                break NEXT;

            } else if (cmd.equals("GIN")) {  // get info
                ppStatus = ppCompLib.PP_GetInfo(parmStrings[0], ppOutput);
                break NEXT;

            } else if (cmd.equals("ENB")) {  // encrypt buffer
                ppStatus = ppCompLib.PP_EncryptBuffer(parmStrings[0], ppOutput);
                break NEXT;

            } else if (cmd.equals("TLI")) {  // table load init
                ppStatus = ppCompLib.PP_TableLoadInit(parmStrings[0]);
                break NEXT;

            } else if (cmd.equals("TLR")) {  // table load record
                ppStatus = ppCompLib.PP_TableLoadRec(parmStrings[0]);
                break NEXT;

            } else if (cmd.equals("TLE")) {  // table load end
                ppStatus = ppCompLib.PP_TableLoadEnd();
                break NEXT;

            } else if (cmd.equals("GDU")) {
                ppStatus = ppCompLib.PP_GetDUKPT(parmStrings[0], ppOutput);
                break NEXT;

            } else if (cmd.equals("GTS")) {
                ppStatus = ppCompLib.PP_GetTimeStamp(parmStrings[0], ppOutput);
                break NEXT;

            } else if(cmd.equals("DWK")) {  // define working key PAN
                ppStatus = ppCompLib.PP_DefineWKPAN(parmStrings[0], ppOutput);
                break NEXT;

            } else
                throw new Error(LOGTAG + ": Unknown PP command: " + cmd);

            // Não ha uma saída específica para o início de um comando bloqueante
            ppOutput = null;
        }

        // With addSize the output gets a three-digit length prefix, so "12345" becomes "00512345";
        // an empty buffer becomes "000", and null stays null.
        return new CmdResult(StCode.valueOf(ppStatus), ppOutput, true);
    }

    @Override
    CmdResult checkBlockingCmd(String cmd, StringBuffer ret) {
        int ppStatus;
        StringBuffer ppOutput = new StringBuffer();

        // Executar verificação dos comandos mais demorados
        long startTime = System.currentTimeMillis();
        // Each call polls the library for about 200 ms at most while it reports PP_PROCESSING,
        // then returns so readSyn can check queued notifications and its own timeout between
        // calls.
        final long RETRY_MSECS = 200;
        do {
            NEXT: {
                if (cmd.equals("GCR")) {  // get card?
                    ppStatus = ppCompLib.PP_GetCard(ppOutput, ret);
                    break NEXT;
                }

                if (cmd.equals("GPN")) {  // read PIN?
                    ppStatus = ppCompLib.PP_GetPIN(ppOutput, ret);
                    break NEXT;
                }

                if (cmd.equals("RMC")) {  // remove card?
                    ppStatus = ppCompLib.PP_RemoveCard(ret);
                    // Clearing the buffer leaves the result with only the "000" size prefix.
                    ppOutput.setLength(0);  // remove card não retorna bytes
                    break NEXT;
                }

                if (cmd.equals("GOC")) {  // chip?
                    ppStatus = ppCompLib.PP_GoOnChip(ppOutput, ret);
                    break NEXT;
                }

                if (cmd.equals("GKY")) {  // get key?
                    ppStatus = ppCompLib.PP_GetKey();
                    ppOutput.setLength(0);  // get key não retorna bytes
                    break NEXT;
                }

                if (cmd.equals("CKE")) {  // check event?
                    ppStatus = ppCompLib.PP_CheckEvent(ppOutput);
                    break NEXT;
                }

                if (cmd.equals("CHP")) {  // chip direct?
                    ppStatus = ppCompLib.PP_ChipDirect(ppOutput);
                    break NEXT;
                }

                if (cmd.equals("GEN")) {  // generic cmd?
                    ppStatus = ppCompLib.PP_GenericCmd(ppOutput, ret);
                    break NEXT;
                }

                // Only these eight commands have a polling step; any other value of cmd throws.
                throw new Error("Unknown PP command: " + cmd);
            }

            // Repetir enquanto o status for 1 (em processamento), por até 200 ms
        } while (ppStatus == StCode.PP_PROCESSING.code() && System.currentTimeMillis() < startTime + RETRY_MSECS);

        // The last status is converted back to StCode; if time ran out while still processing,
        // readSyn receives PP_PROCESSING and polls again while its own timeout allows.
        return new CmdResult(StCode.valueOf(ppStatus), ppOutput, true);
    }
}
