// Stand-in for the payment server behind the CliSiTef core, which cannot be had here: it approves
// transactions and keeps a ledger file of them (state, amount, card, date, document number, the
// fiscal coupon they were made under and the transaction they undo), so that confirmations,
// reverses, reprints, captures, cancellations and pending transactions find (or refuse) earlier
// ones. It also writes the vouchers.
package br.com.jaldazo.sitef;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class Autorizador {
    static final String VENDA = "VENDA";
    static final String ESTORNO = "ESTORNO";
    static final String PREAUT = "PREAUT";
    static final String CANC_PREAUT = "CANCPREAUT";
    static final String CAPTURA = "CAPTURA";
    static final String CANC_CAPTURA = "CANCCAPTURA";
    static final String QR = "QR";
    static final String CANC_QR = "CANCQR";

    /** Approved, waiting for the terminal's confirmation. */
    static final String PENDENTE = "PENDENTE";
    static final String CONFIRMADA = "CONFIRMADA";
    /** Undone by the terminal before its confirmation. */
    static final String DESFEITA = "DESFEITA";
    /** Undone later by a confirmed reverse or cancellation. */
    static final String ESTORNADA = "ESTORNADA";
    static final String CAPTURADA = "CAPTURADA";
    /** A QR code shown and not paid. */
    static final String AGUARDANDO = "AGUARDANDO";

    static final class Registro {
        String doc;
        String tipo;
        String estado;
        long valor;
        /** yyyyMMddHHmmss */
        String dataHora;
        /** masked card number */
        String cartao;
        /** card expiry, AAMM */
        String validade;
        /** card type code: 01 debit, 02 credit, 99 QR code */
        String tipoCartao;
        /** payment code: 00 cash, 02 installments by the merchant, 03 by the card issuer */
        String forma;
        int parcelas;
        String aut;
        String cupom;
        /** document number of the transaction this one undoes or captures */
        String ref;

        String linha() {
            return String.join("|", doc, tipo, estado, Long.toString(valor), dataHora, cartao, validade, tipoCartao,
                    forma, Integer.toString(parcelas), aut, cupom, ref);
        }

        static Registro de(String linha) {
            String[] c = linha.split("\\|", -1);
            Registro r = new Registro();
            r.doc = c[0];
            r.tipo = c[1];
            r.estado = c[2];
            r.valor = Long.parseLong(c[3]);
            r.dataHora = c[4];
            r.cartao = c[5];
            r.validade = c[6];
            r.tipoCartao = c[7];
            r.forma = c[8];
            r.parcelas = Integer.parseInt(c[9]);
            r.aut = c[10];
            r.cupom = c[11];
            r.ref = c[12];
            return r;
        }
    }

    private final File arquivo;

    Autorizador(File arquivo) {
        this.arquivo = arquivo;
    }

    private List<Registro> le() {
        List<Registro> lista = new ArrayList<>();
        if (arquivo.exists()) {
            try {
                for (String linha : Files.readAllLines(arquivo.toPath(), StandardCharsets.UTF_8)) {
                    if (!linha.isEmpty()) {
                        lista.add(Registro.de(linha));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return lista;
    }

    private void grava(List<Registro> lista) {
        StringBuilder sb = new StringBuilder();
        for (Registro r : lista) {
            sb.append(r.linha()).append('\n');
        }
        try {
            Files.write(arquivo.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Records a new transaction with the next document number and an authorisation code computed
     * from it, the amount and the card; the card data, payment and installments come from the
     * original when one is given.
     */
    synchronized Registro aprova(String tipo, String estado, long valor, Registro cartao, String cupom,
                                 Registro original) {
        List<Registro> lista = le();
        Registro r = new Registro();
        r.doc = String.format(Locale.ROOT, "%06d", lista.size() + 1);
        r.tipo = tipo;
        r.estado = estado;
        r.valor = valor;
        r.dataHora = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());
        Registro c = original != null ? original : cartao;
        r.cartao = c.cartao;
        r.validade = c.validade;
        r.tipoCartao = c.tipoCartao;
        r.forma = c.forma;
        r.parcelas = c.parcelas;
        r.aut = String.format(Locale.ROOT, "%06d", Math.floorMod((r.doc + valor + r.cartao).hashCode(), 1000000));
        r.cupom = cupom == null ? "" : cupom;
        r.ref = original != null ? original.doc : "";
        lista.add(r);
        grava(lista);
        return r;
    }

    synchronized Registro busca(String doc) {
        String d = doc == null ? "" : doc.trim();
        for (Registro r : le()) {
            if (r.doc.equals(d) || (!d.isEmpty() && d.matches("\\d+") && r.doc.equals(
                    String.format(Locale.ROOT, "%06d", Long.parseLong(d))))) {
                return r;
            }
        }
        return null;
    }

    /** The last transaction that has a voucher (neither undone nor an unpaid QR code). */
    synchronized Registro ultima() {
        List<Registro> lista = le();
        for (int i = lista.size() - 1; i >= 0; i--) {
            Registro r = lista.get(i);
            if (!r.estado.equals(DESFEITA) && !r.estado.equals(AGUARDANDO)) {
                return r;
            }
        }
        return null;
    }

    synchronized void muda(String doc, String estado) {
        List<Registro> lista = le();
        for (Registro r : lista) {
            if (r.doc.equals(doc)) {
                r.estado = estado;
            }
        }
        grava(lista);
    }

    /** Whether a transaction waiting for confirmation already undoes or captures that one. */
    synchronized boolean temPendenteSobre(String doc) {
        for (Registro r : le()) {
            if (r.estado.equals(PENDENTE) && r.ref.equals(doc)) {
                return true;
            }
        }
        return false;
    }

    /** Transactions waiting for confirmation, of that coupon or (null or empty) of any. */
    synchronized int pendentes(String cupom) {
        int n = 0;
        for (Registro r : le()) {
            if (r.estado.equals(PENDENTE) && (cupom == null || cupom.isEmpty() || r.cupom.equals(cupom))) {
                n++;
            }
        }
        return n;
    }

    /**
     * Confirms or undoes the transactions waiting for confirmation, of that coupon or (null) of any.
     * A confirmed reverse or cancellation marks its original as undone, a confirmed capture marks
     * its pre-authorization as captured.
     * @return how many there were
     */
    synchronized int finaliza(String cupom, boolean confirma) {
        List<Registro> lista = le();
        int n = 0;
        for (Registro r : lista) {
            if (!r.estado.equals(PENDENTE) || (cupom != null && !r.cupom.equals(cupom))) {
                continue;
            }
            n++;
            r.estado = confirma ? CONFIRMADA : DESFEITA;
            if (confirma && !r.ref.isEmpty()) {
                for (Registro o : lista) {
                    if (o.doc.equals(r.ref)) {
                        o.estado = r.tipo.equals(CAPTURA) ? CAPTURADA : ESTORNADA;
                    }
                }
            }
        }
        grava(lista);
        return n;
    }

    static String modalidade(Registro r) {
        switch (r.tipoCartao) {
            case "01":
                return "DEBITO A VISTA";
            case "99":
                return "QR CODE";
            default:
                switch (r.forma) {
                    case "02":
                        return "CREDITO PARCELADO LOJA " + r.parcelas + "X";
                    case "03":
                        return "CREDITO PARCELADO ADM " + r.parcelas + "X";
                    default:
                        return "CREDITO A VISTA";
                }
        }
    }

    static String reais(long centavos) {
        return String.format(Locale.ROOT, "R$ %d,%02d", centavos / 100, centavos % 100);
    }

    static String comprovante(Registro r, boolean cliente, boolean reimpressao, String loja, String terminal) {
        String titulo;
        switch (r.tipo) {
            case ESTORNO: titulo = "CANCELAMENTO DE VENDA"; break;
            case PREAUT: titulo = "PRE-AUTORIZACAO"; break;
            case CANC_PREAUT: titulo = "CANCELAMENTO DE PRE-AUTORIZACAO"; break;
            case CAPTURA: titulo = "CAPTURA DE PRE-AUTORIZACAO"; break;
            case CANC_CAPTURA: titulo = "CANCELAMENTO DE CAPTURA"; break;
            case QR: titulo = "PAGAMENTO QR CODE"; break;
            case CANC_QR: titulo = "CANCELAMENTO DE PAGAMENTO QR CODE"; break;
            default: titulo = "VENDA"; break;
        }
        String d = r.dataHora;
        StringBuilder sb = new StringBuilder();
        sb.append("COMPROVANTE DE ").append(titulo).append('\n');
        if (reimpressao) {
            sb.append("REIMPRESSAO\n");
        }
        sb.append(cliente ? "VIA CLIENTE" : "VIA ESTABELECIMENTO").append('\n');
        sb.append("LOJA ").append(loja).append(" TERMINAL ").append(terminal).append('\n');
        sb.append(modalidade(r)).append('\n');
        sb.append("CARTAO ").append(r.cartao).append('\n');
        sb.append("DOC ").append(r.doc).append(" AUT ").append(r.aut).append('\n');
        if (!r.ref.isEmpty()) {
            sb.append("DOC ORIGINAL ").append(r.ref).append('\n');
        }
        sb.append(d, 6, 8).append('/').append(d, 4, 6).append('/').append(d, 0, 4).append(' ')
                .append(d, 8, 10).append(':').append(d, 10, 12).append('\n');
        sb.append("VALOR ").append(reais(r.valor)).append('\n');
        return sb.toString();
    }
}
