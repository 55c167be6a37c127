/*
 * EntidadeString record with a String id, Numero, an Itinerario string, a name and an update
 * Calendar. getDestinoLinha takes its value from the Itinerario text.
 */
package br.com.qualevex.amip002.modelos;

import br.com.qualevex.amip002.sql.dao.EntidadeString;

import java.util.Calendar;

public class Linha implements EntidadeString{

    private String Numero;
    private String Itinerario = "";
    private String strNomeDaLinha = "";
    private String id;
    private Calendar dateAtualizacao;

    public String getStrNomeDaLinha() {
        return strNomeDaLinha;
    }

    public void setStrNomeDaLinha(String strNomeDaLinha) {
        this.strNomeDaLinha = strNomeDaLinha;
    }

    public Calendar getDateAtualizacao() {
        return dateAtualizacao;
    }

    public void setDateAtualizacao(Calendar dateAtualizacao) {
        this.dateAtualizacao = dateAtualizacao;
    }

    public String getDestinoLinha() {
        // Takes the text after the last "/": "A/B/C" gives "C", and text without "/" is returned
        // whole. An empty Itinerario gives "" because split returns one empty element. Split drops
        // trailing empty parts, so "A/B/" gives "B".
        String[] arrayDestinoLinha = getItinerario().split("/");
        return arrayDestinoLinha.length > 0 ? arrayDestinoLinha[arrayDestinoLinha.length - 1] : "";
    }

    public String getNumero() {
        return Numero;
    }

    public void setNumero(String numero) {
        Numero = numero;
    }

    public String getItinerario() {
        return Itinerario == null ? "" : Itinerario;
    }

    public void setItinerario(String itinerario) {
        Itinerario = itinerario;
    }

    @Override
    public String getId() {
        return id;

    }

    @Override
    public void setId(String id) {
        this.id = id;
    }
}
