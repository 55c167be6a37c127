package br.com.cyderio.framework.exceptions;

import com.android.volley.VolleyError;

/**
 * Sem conexão com a internet: a busca nem chega a ser enviada.
 */
public class NoConnectivityException extends VolleyError {

    public NoConnectivityException() {
        super("Sem conexão com a internet");
    }
}
