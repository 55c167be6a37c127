package br.com.qualevex.amip002.modelos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The answer of /sitpass/bairros: the neighbourhoods of one city under "data".
 */
public class RespostaBairro {

    @SerializedName("data")
    private List<Bairro> data;

    public List<Bairro> getData() {
        return data;
    }
}
