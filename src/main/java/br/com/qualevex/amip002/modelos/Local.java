/*
 * Pairs a description string with a GeoPosicao, and declares no methods.
 */
package br.com.qualevex.amip002.modelos;

import br.com.cyderio.framework.models.GeoPosicao;

public class Local {

    private String strDescricao;
    private GeoPosicao posicao;

}
