/*
 * Gson fills four fields from the server's keys; the other two are set before saving. The id is
 * exposed through Entidade.
 */
package br.com.qualevex.amip002.modelos;

import br.com.qualevex.amip002.sql.Entidade;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

/**
 * A neighbourhood of a city, read by Gson from /sitpass/bairros and kept in BAIRRO. idCidade and
 * dataAtualizacao are set by the app, not by the server.
 */
public class Bairro implements Entidade {

    /**
     * The annotation ties the field to the JSON key, so renaming the field does not break parsing.
     */
    @SerializedName("IdBairro")
    private int id;

    @SerializedName("Nome")
    private String nome;

    @SerializedName("NomeCompleto")
    private String nomeCompleto;

    @SerializedName("CidadeNome")
    private String cidadeNome;

    /**
     * Without an annotation, Gson matches only a key named exactly idCidade; when none is present
     * the field stays 0 until set.
     */
    private int idCidade;

    /**
     * Left null by parsing, since the JSON carries no such key.
     */
    private Calendar dataAtualizacao;

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getNomeCompleto() {
        return nomeCompleto;
    }

    public void setNomeCompleto(String nomeCompleto) {
        this.nomeCompleto = nomeCompleto;
    }

    public String getCidadeNome() {
        return cidadeNome;
    }

    public void setCidadeNome(String cidadeNome) {
        this.cidadeNome = cidadeNome;
    }

    public int getIdCidade() {
        return idCidade;
    }

    public void setIdCidade(int idCidade) {
        this.idCidade = idCidade;
    }

    public Calendar getDataAtualizacao() {
        return dataAtualizacao;
    }

    public void setDataAtualizacao(Calendar dataAtualizacao) {
        this.dataAtualizacao = dataAtualizacao;
    }
}
