package br.com.qualevex.amip002.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * An answer that arrived but could not be read; it keeps the response, so that its status and
 * headers (such as "mensagem") can still be shown.
 */
public class VolleyException extends VolleyError {

    public final NetworkResponse respostaRequisicao;

    public VolleyException(NetworkResponse respostaRequisicao) {
        super(respostaRequisicao);
        this.respostaRequisicao = respostaRequisicao;
    }
}
