package br.com.jaldazo.sitef.android;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Communication parameters, kept per configuration file: each call to setParametro gives a list of
 * "name=value" pairs separated by ';' for one file, e.g. "Porta=4096;Timeout=30".
 */
class Parametros {
    private final Map<String, Map<String, String>> arquivos = new HashMap<String, Map<String, String>>();

    public void setParametro(String parametros, String arquivo) {
        Map<String, String> lista = arquivos.get(arquivo);
        // The file's map is created even when parametros is null, so the file is known with no
        // parameters.
        if (lista == null) {
            // The map keeps names in the order they were first given; a repeated name replaces its
            // value in place.
            lista = new LinkedHashMap<String, String>();
            arquivos.put(arquivo, lista);
        }
        if (parametros == null) {
            return;
        }
        for (String par : parametros.split(";")) {
            int pos = par.indexOf('=');
            // A pair with no '=', or with an empty name such as "=x", is skipped. " Porta = 4096 "
            // gives Porta mapped to "4096".
            if (pos > 0) {
                lista.put(par.substring(0, pos).trim(), par.substring(pos + 1).trim());
            }
        }
    }
}
