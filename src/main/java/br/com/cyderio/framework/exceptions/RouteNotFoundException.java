package br.com.cyderio.framework.exceptions;

import com.android.volley.VolleyError;

/**
 * Nenhum serviço de rotas trouxe uma rota.
 */
public class RouteNotFoundException extends VolleyError {

    public RouteNotFoundException() {
        super("Rota não encontrada");
    }
}
