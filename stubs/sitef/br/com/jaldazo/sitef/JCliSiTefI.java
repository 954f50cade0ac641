// Stand-in for the CliSiTef native core (JCliSiTefI) together with the SiTef server and a virtual pin pad,
// which cannot be had here. It keeps the configuration it is given and runs the iterative protocol: a
// function is started (iniciaFuncaoSiTefInterativo, or finalizaFuncaoSiTefInterativo for the confirmation
// of a fiscal coupon), then each continuaFuncaoSiTefInterativo answers the previous step with the buffer
// and returns 10000 with the next step (proximoComando, tipoCampo, sizes, buffer), or the function's
// result code. Each function runs as plain sequential code on its own thread, handing its steps over
// one at a time. The server's side is Autorizador (the ledger); the virtual pin pad reads one test card.
package br.com.jaldazo.sitef;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.SynchronousQueue;
import java.util.zip.CRC32;

import static br.com.jaldazo.sitef.Autorizador.*;

public class JCliSiTefI {
    /** Result codes: 10000 while a step is needed, 0 when the function was carried out. */
    public static final int RC_CONTINUA = 10000;
    public static final int RC_NAO_CONFIGURADO = -1;
    public static final int RC_CANCELADA = -2;
    public static final int RC_FUNCAO_INVALIDA = -3;
    /**
     * In CliSiTef, -4 means lack of memory and -5 no communication with SiTef. Here -4 is a
     * missing pin pad and -5 any runtime error of the function.
     */
    public static final int RC_PINPAD = -4;
    public static final int RC_ERRO_INTERNO = -5;
    public static final int RC_DADO_INVALIDO = -20;
    public static final int RC_NEGADA = 100;

    /** Field codes of the steps and results. */
    private static final int CAMPO_CONFIRMACAO = 1;
    private static final int CAMPO_VALOR = 146;
    private static final int CAMPO_PARCELAS = 505;
    private static final int CAMPO_NUMERO_CARTAO = 512;
    private static final int CAMPO_VENCIMENTO = 513;
    private static final int CAMPO_DATA_ORIGINAL = 515;
    private static final int CAMPO_DOCUMENTO = 516;
    private static final int CAMPO_QR_CODE = 584;

    private static final String DEBITO = "01";
    private static final String CREDITO = "02";
    private String enderecoSitef;
    private String codigoLoja;
    private String numeroTerminal;
    private String parametrosAdicionais = "";

    private String buffer = "";
    private int continuaNavegacao = 0;

    /**
     * Keeps the SiTef address, merchant and terminal codes and the additional parameters.
     * @return 0, or 1 for a missing address, 2 for a missing merchant code, 3 for a missing terminal code
     */
    public int configuraIntSiTefInterativoEx(String enderecoSitef, String codigoLoja, String numeroTerminal,
                                             String parametrosAdicionais) {
        // Here any non-blank address, merchant code and terminal code are accepted. CliSiTef also
        // answers 1 for an address it cannot resolve, and 2 or 3 for codes of the wrong form.
        if (enderecoSitef == null || enderecoSitef.trim().isEmpty()) {
            return 1;
        }
        if (codigoLoja == null || codigoLoja.trim().isEmpty()) {
            return 2;
        }
        if (numeroTerminal == null || numeroTerminal.trim().isEmpty()) {
            return 3;
        }
        this.enderecoSitef = enderecoSitef.trim();
        this.codigoLoja = codigoLoja.trim();
        this.numeroTerminal = numeroTerminal.trim();
        this.parametrosAdicionais = parametrosAdicionais == null ? "" : parametrosAdicionais;
        return 0;
    }

    public boolean isConfigurado() {
        return enderecoSitef != null;
    }

    public String getEnderecoSitef() {
        return enderecoSitef;
    }

    public String getCodigoLoja() {
        return codigoLoja;
    }

    public String getNumeroTerminal() {
        return numeroTerminal;
    }

    public String getParametrosAdicionais() {
        return parametrosAdicionais;
    }

    public String getBuffer() {
        return buffer;
    }

    public void setBuffer(String buffer) {
        this.buffer = buffer == null ? "" : buffer;
    }

    public void setContinuaNavegacao(int continuaNavegacao) {
        this.continuaNavegacao = continuaNavegacao;
    }

    /**
     * Runs a command on the pin pad. The virtual pin pad has no display or serial line: it takes every
     * command and answers 0.
     */
    public int pinPadBTExecuta(int comando, String dados) {
        return 0;
    }

    private int proximoComando;
    private int tipoCampo = -1;
    private int tamanhoMinimo;
    private int tamanhoMaximo;
    private File diretorio = new File(".");
    private boolean pinPadVirtual;
    private Sessao sessao;

    /** Where the core keeps its trace and the server its ledger (the app's files directory). */
    public void setDiretorioTrabalho(String diretorio) {
        this.diretorio = new File(diretorio);
    }

    /** Selects the virtual pin pad, which reads the cards of the functions that need one. */
    public void setPinPadVirtual(boolean pinPadVirtual) {
        this.pinPadVirtual = pinPadVirtual;
    }

    public int getProximoComando() {
        return proximoComando;
    }

    public int getTipoCampo() {
        return tipoCampo;
    }

    public int getTamanhoMinimo() {
        return tamanhoMinimo;
    }

    public int getTamanhoMaximo() {
        return tamanhoMaximo;
    }

    /**
     * Starts a function: 1 sale (payment form asked), 2 debit sale, 3 credit sale, 4 debit reverse,
     * 5 credit reverse, 6 reprint, 7 log sending, 8 pre-authorization, 9 its cancellation, 10 capture,
     * 11 its cancellation, 12 QR code payment, 13 its cancellation, 14 voucher by SMS, 15 by e-mail,
     * 16 confirmation and 17 undoing of every pending transaction.
     * @param valor the amount, asked when empty
     * @param paramAdic restrictions; a list in brackets means the card is typed (NFC)
     * @return 10000, or RC_NAO_CONFIGURADO / RC_FUNCAO_INVALIDA
     */
    public synchronized int iniciaFuncaoSiTefInterativo(int funcao, String valor, String cupomFiscal, String dataFiscal,
                                                        String horario, String operador, String paramAdic) {
        if (!isConfigurado()) {
            return RC_NAO_CONFIGURADO;
        }
        String params = paramAdic == null ? "" : paramAdic;
        Fluxo fluxo;
        // Function 0, CliSiTef's generic payment, falls to RC_FUNCAO_INVALIDA here. Function 1,
        // which is the cheque in CliSiTef, is a sale that asks for debit or credit.
        switch (funcao) {
            case 1: case 2: case 3:
                fluxo = s -> venda(s, funcao, valor, params, cupomFiscal);
                break;
            case 4: case 5:
                fluxo = s -> estorno(s, funcao == 4 ? DEBITO : CREDITO, valor, cupomFiscal);
                break;
            case 6:
                fluxo = this::reimpressao;
                break;
            case 7:
                fluxo = this::envioLog;
                break;
            case 8:
                fluxo = s -> preAutorizacao(s, valor, params, cupomFiscal);
                break;
            case 9:
                fluxo = s -> cancelamento(s, PREAUT, CANC_PREAUT, cupomFiscal);
                break;
            case 10:
                fluxo = s -> captura(s, valor, cupomFiscal);
                break;
            case 11:
                fluxo = s -> cancelamento(s, CAPTURA, CANC_CAPTURA, cupomFiscal);
                break;
            case 12:
                fluxo = s -> pagamentoQr(s, valor, cupomFiscal);
                break;
            case 13:
                fluxo = s -> cancelamento(s, QR, CANC_QR, cupomFiscal);
                break;
            case 14:
                fluxo = this::envioSms;
                break;
            case 15:
                fluxo = this::envioEmail;
                break;
            case 16: case 17:
                fluxo = s -> pendentes(s, funcao == 16);
                break;
            default:
                return RC_FUNCAO_INVALIDA;
        }
        return abre(fluxo, "funcao " + funcao + " cupom " + cupomFiscal);
    }

    /**
     * Confirms (confirma 1) or undoes (0) the transactions approved under the fiscal coupon; the
     * confirmation data of the last one (field 1) is asked first and must name that coupon.
     */
    public synchronized int finalizaFuncaoSiTefInterativo(int confirma, String cupomFiscal, String dataFiscal,
                                                          String horario, String paramAdic) {
        if (!isConfigurado()) {
            return RC_NAO_CONFIGURADO;
        }
        // dataFiscal, horario and paramAdic are ignored, so the transactions are matched by coupon
        // alone. CliSiTef expects the same coupon, fiscal date and time as the call that started
        // the function.
        return abre(s -> finalizacao(s, confirma == 1, cupomFiscal == null ? "" : cupomFiscal),
                "finaliza " + confirma + " cupom " + cupomFiscal);
    }

    /** Answers the previous step with the buffer (or leaves it, as setContinuaNavegacao says). */
    public int continuaFuncaoSiTefInterativo() {
        Sessao s;
        synchronized (this) {
            s = sessao;
        }
        return s == null ? RC_NAO_CONFIGURADO : s.avanca();
    }

    /** Transactions approved by the server and not yet confirmed or undone, of the coupon or (empty) of any. */
    public int obtemQuantidadeTransacoesPendentes(String dataFiscal, String cupomFiscal) {
        // dataFiscal is ignored here, so the count covers every fiscal date. CliSiTef counts those
        // of the given date and coupon.
        return autorizador().pendentes(cupomFiscal);
    }

    private record Passo(int comando, int campo, int min, int max, String texto) {
    }

    private interface Fluxo {
        int executa(Sessao s) throws Cancelada, Recusa, InterruptedException;
    }

    /** The operator left the function. */
    private static final class Cancelada extends Exception {
    }

    /** The function ends with this message and result code. */
    private static final class Recusa extends Exception {
        final int rc;

        Recusa(int rc, String mensagem) {
            super(mensagem);
            this.rc = rc;
        }
    }

    private int abre(Fluxo fluxo, String descricao) {
        if (sessao != null) {
            sessao.encerra();
        }
        continuaNavegacao = 0;
        sessao = new Sessao(fluxo);
        traco(descricao);
        return RC_CONTINUA;
    }

    private Autorizador autorizador() {
        return new Autorizador(new File(diretorio, "autorizador.txt"));
    }

    private void traco(String linha) {
        try {
            Files.write(new File(diretorio, "trace.txt").toPath(),
                    (agora("yyyyMMddHHmmss") + " " + linha + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            // the trace is only sent with the log
        }
    }

    private static String agora(String formato) {
        return new SimpleDateFormat(formato, Locale.ROOT).format(new Date());
    }

    /** One running function: its thread hands each step to continuaFuncaoSiTefInterativo and waits for the answer. */
    private final class Sessao implements Runnable {
        private final Fluxo fluxo;
        private final SynchronousQueue<String[]> respostas = new SynchronousQueue<>();
        private final SynchronousQueue<Object> passos = new SynchronousQueue<>();
        private Thread thread;
        /** Approved in this function and undone if the operator leaves it. */
        Autorizador.Registro aprovado;

        Sessao(Fluxo fluxo) {
            this.fluxo = fluxo;
        }

        int avanca() {
            try {
                if (thread == null) {
                    thread = new Thread(this, "autorizador");
                    thread.setDaemon(true);
                    thread.start();
                } else {
                    respostas.put(new String[]{buffer, Integer.toString(continuaNavegacao)});
                }
                Object o = passos.take();
                synchronized (JCliSiTefI.this) {
                    if (o instanceof Passo) {
                        Passo p = (Passo) o;
                        proximoComando = p.comando;
                        tipoCampo = p.campo;
                        tamanhoMinimo = p.min;
                        tamanhoMaximo = p.max;
                        buffer = p.texto;
                        return RC_CONTINUA;
                    }
                    if (sessao == this) {
                        sessao = null;
                    }
                    proximoComando = 0;
                    tipoCampo = -1;
                    buffer = "";
                    traco("fim rc " + o);
                    return (Integer) o;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return RC_CANCELADA;
            }
        }

        void encerra() {
            if (thread != null) {
                thread.interrupt();
            }
        }

        @Override
        public void run() {
            int rc;
            try {
                try {
                    rc = fluxo.executa(this);
                } catch (Recusa e) {
                    desfaz();
                    rc = e.rc;
                    passo(22, -1, 0, 0, e.getMessage());
                }
            } catch (Cancelada e) {
                desfaz();
                rc = RC_CANCELADA;
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                rc = RC_ERRO_INTERNO;
            }
            try {
                passos.put(rc);
            } catch (InterruptedException e) {
                // abandoned for another function
            }
        }

        private void desfaz() {
            if (aprovado != null) {
                autorizador().muda(aprovado.doc, DESFEITA);
            }
        }

        /** Hands a step over and returns the answer; navigation 1 asks it again, a negative one leaves. */
        String passo(int comando, int campo, int min, int max, String t) throws InterruptedException, Cancelada {
            while (true) {
                passos.put(new Passo(comando, campo, min, max, t));
                String[] r = respostas.take();
                int navegacao = Integer.parseInt(r[1]);
                // Any negative navigation leaves the function here. CliSiTef ends it with -1.
                if (navegacao < 0) {
                    throw new Cancelada();
                }
                // Navigation 1 hands the same step over again. In CliSiTef it returns, where
                // possible, to the previous collection.
                if (navegacao == 0) {
                    return r[0] == null ? "" : r[0];
                }
            }
        }

        void mensagem(String t) throws InterruptedException, Cancelada {
            passo(3, -1, 0, 0, t);
        }

        /** Lets the application stop the function while the core works (command 23). */
        void verificaInterrupcao() throws InterruptedException, Cancelada {
            passo(23, -1, 0, 0, "");
        }

        void processando() throws InterruptedException, Cancelada {
            mensagem("Aguarde, em processamento...");
            verificaInterrupcao();
        }

        void resultado(int campo, String valor) throws InterruptedException, Cancelada {
            passo(0, campo, 0, 0, valor);
        }

        String coleta(int comando, int campo, int min, int max, String t) throws InterruptedException, Cancelada {
            return passo(comando, campo, min, max, t).trim();
        }

        /** A menu: its title (command 4), then its "code:text" options (command 21); returns the code chosen. */
        String menu(String titulo, String opcoes) throws InterruptedException, Cancelada, Recusa {
            passo(4, -1, 0, 0, titulo);
            String escolha = coleta(21, -1, 1, 2, opcoes);
            for (String opcao : opcoes.split(";")) {
                if (opcao.startsWith(escolha + ":") && !escolha.isEmpty()) {
                    return escolha;
                }
            }
            throw new Recusa(RC_DADO_INVALIDO, "Opcao invalida");
        }

        /** A yes/no question (command 20): "0" is yes. */
        boolean simNao(String pergunta) throws InterruptedException, Cancelada {
            return coleta(20, -1, 1, 1, pergunta).equals("0");
        }

        Autorizador.Registro aprova(String tipo, long valor, Autorizador.Registro cartao, String cupom,
                                    Autorizador.Registro original) {
            aprovado = autorizador().aprova(tipo, PENDENTE, valor, cartao, cupom, original);
            return aprovado;
        }
    }

    private long valor(Sessao s, String valor) throws InterruptedException, Cancelada, Recusa {
        String digitos = valor == null ? "" : valor.replaceAll("\\D", "");
        if (digitos.isEmpty()) {
            digitos = s.coleta(34, CAMPO_VALOR, 1, 12, "Digite o valor da transacao").replaceAll("\\D", "");
        }
        if (digitos.isEmpty() || digitos.length() > 12 || Long.parseLong(digitos) <= 0) {
            throw new Recusa(RC_DADO_INVALIDO, "Valor invalido");
        }
        return Long.parseLong(digitos);
    }

    private int venda(Sessao s, int funcao, String valor, String params, String cupom)
            throws InterruptedException, Cancelada, Recusa {
        long centavos = valor(s, valor);
        String tipo = funcao == 2 ? DEBITO : funcao == 3 ? CREDITO : null;
        if (tipo == null) {
            tipo = s.menu("Selecione a forma de pagamento", "1:Cartao de Debito;2:Cartao de Credito").equals("1")
                    ? DEBITO : CREDITO;
        }
        String forma = "00";
        int parcelas = 0;
        if (tipo.equals(CREDITO)) {
            String escolha = s.menu("Credito - selecione a forma de pagamento",
                    "1:A Vista;2:Parcelado pelo Estabelecimento;3:Parcelado pela Administradora");
            if (!escolha.equals("1")) {
                forma = escolha.equals("2") ? "02" : "03";
                String n = s.coleta(30, CAMPO_PARCELAS, 1, 2, "Numero de parcelas").replaceAll("\\D", "");
                parcelas = n.isEmpty() || n.length() > 2 ? 0 : Integer.parseInt(n);
                if (parcelas < 2) {
                    throw new Recusa(RC_DADO_INVALIDO, "Numero de parcelas invalido");
                }
            }
        }
        Autorizador.Registro cartao = leCartao(s, tipo, params);
        cartao.forma = forma;
        cartao.parcelas = parcelas;
        s.processando();
        return aprovada(s, s.aprova(VENDA, centavos, cartao, cupom, null));
    }

    /**
     * The card: typed (fields 512 and 513) when the restrictions carry a field list in brackets (NFC)
     * or the operator chooses it, else read by the virtual pin pad.
     */
    private Autorizador.Registro leCartao(Sessao s, String tipo, String params)
            throws InterruptedException, Cancelada, Recusa {
        boolean digitado = params.contains("[");
        if (!digitado) {
            digitado = s.menu("Selecione o tipo do cartao de " + (tipo.equals(DEBITO) ? "debito" : "credito"),
                    "1:Chip ou Tarja;2:Aproximacao;3:Digitado").equals("3");
        }
        String pan;
        String validade;
        if (digitado) {
            pan = s.coleta(30, CAMPO_NUMERO_CARTAO, 13, 19, "Digite o numero do cartao").replaceAll("\\D", "");
            if (pan.length() < 13 || pan.length() > 19 || !luhn(pan)) {
                throw new Recusa(RC_DADO_INVALIDO, "Cartao invalido");
            }
            String mmaa = s.coleta(30, CAMPO_VENCIMENTO, 4, 4, "Digite a data de vencimento do cartao (MMAA)")
                    .replaceAll("\\D", "");
            int mes = mmaa.length() == 4 ? Integer.parseInt(mmaa.substring(0, 2)) : 0;
            if (mes < 1 || mes > 12) {
                throw new Recusa(RC_DADO_INVALIDO, "Data de vencimento invalida");
            }
            validade = mmaa.substring(2) + mmaa.substring(0, 2);
            if (validade.compareTo(agora("yyMM")) < 0) {
                throw new Recusa(RC_NEGADA, "Cartao vencido");
            }
        } else {
            if (!pinPadVirtual) {
                throw new Recusa(RC_PINPAD, "Pinpad nao encontrado");
            }
            s.mensagem("Insira, passe ou aproxime o cartao");
            s.verificaInterrupcao();
            // the virtual pin pad's test card: a number of the terminal's, valid for three more years
            String base = String.format(Locale.ROOT, "40000%010d", Math.floorMod(numeroTerminal.hashCode(), 10000000000L));
            pan = base + digitoLuhn(base);
            Calendar c = Calendar.getInstance();
            validade = String.format(Locale.ROOT, "%02d12", (c.get(Calendar.YEAR) + 3) % 100);
            if (tipo.equals(DEBITO)) {
                s.mensagem("Senha verificada no pinpad");
            }
            s.mensagem("Retire o cartao");
        }
        Autorizador.Registro r = new Autorizador.Registro();
        r.cartao = pan.substring(0, 6) + "*".repeat(pan.length() - 10) + pan.substring(pan.length() - 4);
        r.validade = validade;
        r.tipoCartao = tipo;
        return r;
    }

    private static boolean luhn(String pan) {
        return digitoLuhn(pan.substring(0, pan.length() - 1)) == pan.charAt(pan.length() - 1) - '0';
    }

    private static int digitoLuhn(String semDigito) {
        int soma = 0;
        for (int i = 0; i < semDigito.length(); i++) {
            int d = semDigito.charAt(semDigito.length() - 1 - i) - '0';
            if (i % 2 == 0) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            soma += d;
        }
        return (10 - soma % 10) % 10;
    }

    /** The result fields of an approved transaction, its confirmation data (field 1) last. */
    private int aprovada(Sessao s, Autorizador.Registro r) throws InterruptedException, Cancelada {
        resultados(s, r, false);
        s.resultado(CAMPO_CONFIRMACAO, "CUPOM=" + r.cupom + ";DOC=" + r.doc);
        return 0;
    }

    private void resultados(Sessao s, Autorizador.Registro r, boolean reimpressao)
            throws InterruptedException, Cancelada {
        s.resultado(100, r.tipoCartao + r.forma);
        s.resultado(102, modalidade(r));
        s.resultado(105, r.dataHora);
        s.resultado(121, comprovante(r, true, reimpressao, codigoLoja, numeroTerminal));
        s.resultado(122, comprovante(r, false, reimpressao, codigoLoja, numeroTerminal));
        s.resultado(133, String.format(Locale.ROOT, "%09d", Long.parseLong(r.doc)));
        s.resultado(134, r.doc);
        s.resultado(135, r.aut);
        s.resultado(136, r.cartao);
        if (!r.validade.isEmpty()) {
            s.resultado(2022, r.validade);
        }
        if (!r.ref.isEmpty()) {
            s.resultado(1321, r.ref);
        }
    }

    /**
     * The confirmed transaction of that type and document number, with nothing pending against it;
     * refused otherwise.
     */
    private Autorizador.Registro original(String doc, String tipo) throws Recusa {
        Autorizador.Registro o = autorizador().busca(doc);
        if (o == null || !o.tipo.equals(tipo)) {
            throw new Recusa(RC_NEGADA, "Transacao nao encontrada");
        }
        switch (o.estado) {
            case CONFIRMADA:
                if (autorizador().temPendenteSobre(o.doc)) {
                    throw new Recusa(RC_NEGADA, "Transacao ja tem cancelamento pendente");
                }
                return o;
            case AGUARDANDO:
                throw new Recusa(RC_NEGADA, "QR Code nao pago");
            case CAPTURADA:
                throw new Recusa(RC_NEGADA, "Pre-autorizacao ja capturada");
            case PENDENTE:
                throw new Recusa(RC_NEGADA, "Transacao pendente de confirmacao");
            default:
                throw new Recusa(RC_NEGADA, "Transacao ja cancelada");
        }
    }

    private String documento(Sessao s, String texto) throws InterruptedException, Cancelada {
        return s.coleta(30, CAMPO_DOCUMENTO, 1, 12, texto);
    }

    private int estorno(Sessao s, String tipo, String valor, String cupom)
            throws InterruptedException, Cancelada, Recusa {
        long centavos = valor(s, valor);
        String data = s.coleta(30, CAMPO_DATA_ORIGINAL, 8, 8, "Data da transacao original (DDMMAAAA)")
                .replaceAll("\\D", "");
        String doc = documento(s, "Forneca o numero do documento a ser cancelado");
        s.mensagem("Consultando transacao...");
        Autorizador.Registro o = original(doc, VENDA);
        if (!o.tipoCartao.equals(tipo)) {
            throw new Recusa(RC_NEGADA, "Tipo de cartao nao confere");
        }
        if (data.length() != 8 || !o.dataHora.startsWith(data.substring(4) + data.substring(2, 4) + data.substring(0, 2))) {
            throw new Recusa(RC_NEGADA, "Data da transacao nao confere");
        }
        if (o.valor != centavos) {
            throw new Recusa(RC_NEGADA, "Valor da transacao nao confere");
        }
        if (!s.simNao("Confirma o cancelamento de " + reais(centavos) + "?")) {
            throw new Cancelada();
        }
        s.processando();
        return aprovada(s, s.aprova(ESTORNO, centavos, null, cupom, o));
    }

    private int reimpressao(Sessao s) throws InterruptedException, Cancelada, Recusa {
        Autorizador.Registro r = s.menu("Reimpressao - selecione o comprovante",
                "1:Ultima transacao;2:Informar o documento").equals("1")
                ? autorizador().ultima()
                : autorizador().busca(documento(s, "Forneca o numero do documento"));
        if (r == null || r.estado.equals(AGUARDANDO)) {
            throw new Recusa(RC_NEGADA, "Transacao nao encontrada");
        }
        s.mensagem("Reimprimindo comprovante...");
        resultados(s, r, true);
        return 0;
    }

    /** Sends the core's trace to the server, which then starts a new one. */
    private int envioLog(Sessao s) throws InterruptedException, Cancelada, Recusa {
        s.mensagem("Enviando log...");
        File trace = new File(diretorio, "trace.txt");
        List<String> linhas;
        try {
            linhas = trace.exists() ? Files.readAllLines(trace.toPath(), StandardCharsets.UTF_8) : List.of();
            Files.write(new File(diretorio, "log-recebido.txt").toPath(), linhas, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            Files.deleteIfExists(trace.toPath());
        } catch (IOException e) {
            throw new Recusa(RC_NEGADA, "Falha no envio do log");
        }
        s.mensagem("Log enviado: " + linhas.size() + " registros");
        return 0;
    }

    private int preAutorizacao(Sessao s, String valor, String params, String cupom)
            throws InterruptedException, Cancelada, Recusa {
        long centavos = valor(s, valor);
        Autorizador.Registro cartao = leCartao(s, CREDITO, params);
        cartao.forma = "00";
        s.processando();
        return aprovada(s, s.aprova(PREAUT, centavos, cartao, cupom, null));
    }

    private int captura(Sessao s, String valor, String cupom) throws InterruptedException, Cancelada, Recusa {
        long centavos = valor(s, valor);
        String doc = documento(s, "Forneca o numero do documento da pre-autorizacao");
        s.mensagem("Consultando pre-autorizacao...");
        Autorizador.Registro o = original(doc, PREAUT);
        if (centavos > o.valor) {
            throw new Recusa(RC_NEGADA, "Valor maior que o pre-autorizado");
        }
        return aprovada(s, s.aprova(CAPTURA, centavos, null, cupom, o));
    }

    /** Cancels the confirmed transaction of that type whose document number is asked. */
    private int cancelamento(Sessao s, String tipoOriginal, String tipo, String cupom)
            throws InterruptedException, Cancelada, Recusa {
        String doc = documento(s, "Forneca o numero do documento a ser cancelado");
        s.mensagem("Consultando transacao...");
        Autorizador.Registro o = original(doc, tipoOriginal);
        return aprovada(s, s.aprova(tipo, o.valor, null, cupom, o));
    }

    /** Shows a QR code (command 50, field 584) that carries the amount; it is paid when the step is answered. */
    private int pagamentoQr(Sessao s, String valor, String cupom) throws InterruptedException, Cancelada, Recusa {
        long centavos = valor(s, valor);
        Autorizador.Registro qr = new Autorizador.Registro();
        qr.cartao = "QR CODE";
        qr.validade = "";
        qr.tipoCartao = "99";
        qr.forma = "00";
        Autorizador.Registro r = autorizador().aprova(QR, AGUARDANDO, centavos, qr, cupom, null);
        String dados = "PAGAMENTO|LOJA=" + codigoLoja + "|TERMINAL=" + numeroTerminal + "|DOC=" + r.doc
                + "|VALOR=" + String.format(Locale.ROOT, "%d.%02d", centavos / 100, centavos % 100);
        CRC32 crc = new CRC32();
        crc.update(dados.getBytes(StandardCharsets.UTF_8));
        s.passo(50, CAMPO_QR_CODE, 0, 0, dados + "|CRC=" + String.format(Locale.ROOT, "%08X", crc.getValue()));
        autorizador().muda(r.doc, PENDENTE);
        r.estado = PENDENTE;
        s.aprovado = r;
        s.mensagem("Pagamento recebido");
        return aprovada(s, r);
    }

    private int envioSms(Sessao s) throws InterruptedException, Cancelada, Recusa {
        String telefone = s.coleta(30, 2917, 10, 13, "Telefone cliente").replaceAll("\\D", "");
        if (telefone.length() < 10 || telefone.length() > 13) {
            throw new Recusa(RC_DADO_INVALIDO, "Telefone invalido");
        }
        String texto = s.coleta(30, 2919, 1, 1000, "Texto do SMS");
        if (texto.isEmpty()) {
            throw new Recusa(RC_DADO_INVALIDO, "Comprovante vazio");
        }
        s.mensagem("SMS enviado para " + telefone);
        return 0;
    }

    private int envioEmail(Sessao s) throws InterruptedException, Cancelada, Recusa {
        String email = s.coleta(30, 2915, 5, 100, "Email cliente");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Recusa(RC_DADO_INVALIDO, "E-mail invalido");
        }
        String assunto = s.coleta(30, 2916, 1, 100, "Assunto do e-mail");
        String corpo = s.coleta(30, 2918, 1, 4000, "Comprovante do e-mail");
        if (assunto.isEmpty() || corpo.isEmpty()) {
            throw new Recusa(RC_DADO_INVALIDO, "Comprovante vazio");
        }
        String lojista = s.coleta(30, 2920, 0, 100, "Email do estabelecimento");
        if (lojista.contains("@")) {
            s.coleta(30, 2921, 1, 100, "Assunto do e-mail do estabelecimento");
            s.coleta(30, 2923, 1, 4000, "Comprovante do e-mail do estabelecimento");
        }
        s.mensagem("E-mail enviado para " + email);
        return 0;
    }

    private int pendentes(Sessao s, boolean confirma) throws InterruptedException, Cancelada, Recusa {
        int n = autorizador().pendentes(null);
        if (n == 0) {
            throw new Recusa(RC_NEGADA, "Nao existem transacoes pendentes");
        }
        s.mensagem((confirma ? "Confirmando " : "Desfazendo ") + n + " transacao(oes) pendente(s)");
        autorizador().finaliza(null, confirma);
        s.mensagem(confirma ? "Transacoes pendentes confirmadas" : "Transacoes pendentes desfeitas");
        return 0;
    }

    private int finalizacao(Sessao s, boolean confirma, String cupom) throws InterruptedException, Cancelada, Recusa {
        String dados = s.coleta(29, CAMPO_CONFIRMACAO, 0, 512, "Dados de confirmacao");
        List<String> partes = Arrays.asList(dados.split(";"));
        Autorizador.Registro r = null;
        for (String parte : partes) {
            if (parte.startsWith("DOC=")) {
                r = autorizador().busca(parte.substring(4));
            }
        }
        if (cupom.isEmpty() || !partes.contains("CUPOM=" + cupom) || r == null || !r.cupom.equals(cupom)) {
            throw new Recusa(RC_DADO_INVALIDO, "Dados de confirmacao invalidos");
        }
        if (autorizador().finaliza(cupom, confirma) == 0) {
            throw new Recusa(RC_NEGADA, "Nao ha transacao a finalizar");
        }
        s.mensagem(confirma ? "Transacao OK" : "Transacao desfeita");
        return 0;
    }
}
