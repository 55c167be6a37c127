package br.com.qualevex.amip002.modelos;

import br.com.qualevex.amip002.sql.Entidade;

import com.google.gson.annotations.SerializedName;

/**
 * A city of the SitPass address search, read by Gson from /sitpass/cidades and kept in CIDADE.
 */
public class Cidade implements Entidade {

    @SerializedName("IdCidade")
    private int id;

    @SerializedName("Nome")
    private String nome;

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
}
