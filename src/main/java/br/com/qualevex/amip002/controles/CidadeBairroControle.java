/*
 * Passes city and neighbourhood lookups straight to CidadeBairroRequisicaoServico, whose replies
 * go to the given listeners. BuscaDetalhadaSitPassControle calls startControler with its context
 * before its first search.
 */
package br.com.qualevex.amip002.controles;

import android.content.Context;

import br.com.qualevex.amip002.modelos.Bairro;
import br.com.qualevex.amip002.modelos.Cidade;
import br.com.qualevex.amip002.servicos.rmtc.CidadeBairroRequisicaoServico;

import com.android.volley.Response;

import java.util.List;

public class CidadeBairroControle
{
    private CidadeBairroRequisicaoServico cidadeBairroRequisicaoServico = new CidadeBairroRequisicaoServico();

    public void buscaCidade(Response.Listener<List<Cidade>> listaCidade, Response.ErrorListener erro)
    {
        cidadeBairroRequisicaoServico.buscaCidade(listaCidade, erro);
    }

    /**
     * The id is a city id, which the screen takes from the picked Cidade.
     */
    public void buscaBairro(int id, Response.Listener<List<Bairro>> listaBairro, Response.ErrorListener erro)
    {
        cidadeBairroRequisicaoServico.buscaBairro(id, listaBairro, erro);
    }

    public void startControler(Context context){
        cidadeBairroRequisicaoServico.iniciaServico(context);
    }
}
