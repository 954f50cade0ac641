// Stand-in for the CliSiTef native core (JCliSiTefI) together with the SiTef server and a virtual pin pad,
// which cannot be had here. It keeps the configuration it is given and answers the iterative protocol
// from its own state.
package br.com.jaldazo.sitef;

public class JCliSiTefI {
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
    private int tipoCampo;
    private int tamanhoMinimo;
    private int tamanhoMaximo;
    private String diretorio = ".";
    private boolean pinPadVirtual;

    public void setDiretorioTrabalho(String diretorio) {
        this.diretorio = diretorio;
    }

    public void setPinPadVirtual(boolean pinPadVirtual) {
        this.pinPadVirtual = pinPadVirtual;
    }

    public int iniciaFuncaoSiTefInterativo(int funcao, String valor, String cupomFiscal, String dataFiscal,
                                           String horario, String operador, String paramAdic) {
        return -1;
    }

    public int finalizaFuncaoSiTefInterativo(int confirma, String cupomFiscal, String dataFiscal, String horario,
                                             String paramAdic) {
        return -1;
    }

    public int continuaFuncaoSiTefInterativo() {
        return -1;
    }

    public int obtemQuantidadeTransacoesPendentes(String dataFiscal, String cupomFiscal) {
        return 0;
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
}
