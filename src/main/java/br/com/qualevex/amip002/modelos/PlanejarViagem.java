/*
 * Plain holder of one trip row: two addresses, two coordinate pairs, a type, a name and a date,
 * with a getter and a setter for each. Nothing here checks or links the fields, so the code that
 * stores it must keep them consistent.
 */
package br.com.qualevex.amip002.modelos;

import br.com.qualevex.amip002.sql.Entidade;

import java.util.Calendar;

/**
 * A stored trip of the planner, kept in PLANEJAR: tipo "a" is a favourite, "b" a history entry.
 */
public class PlanejarViagem implements Entidade {

    /**
     * Exposed through Entidade for the storage code.
     */
    private int id;
    private String enderecoOrigem;
    private String enderecoDestino;
    private String nomeFavorito;
    /**
     * A String, so it has to be compared with equals; any value other than "a" or "b" is neither
     * kind.
     */
    private String tipo;
    /**
     * Null until set.
     */
    private Calendar dataHistorico;
    /**
     * The coordinates default to 0.0, and 0,0 is a real point, so an unset position looks the same
     * as a set one.
     */
    private double latitudeOrigem;
    private double longitudeOrigem;
    /**
     * The destination pair is kept apart from the origin pair, so the addresses can be shown
     * without geocoding again.
     */
    private double latitudeDestino;
    private double longitudeDestino;

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public String getEnderecoOrigem() {
        return enderecoOrigem;
    }

    public void setEnderecoOrigem(String enderecoOrigem) {
        this.enderecoOrigem = enderecoOrigem;
    }

    public String getEnderecoDestino() {
        return enderecoDestino;
    }

    public void setEnderecoDestino(String enderecoDestino) {
        this.enderecoDestino = enderecoDestino;
    }

    public String getNomeFavorito() {
        return nomeFavorito;
    }

    public void setNomeFavorito(String nomeFavorito) {
        this.nomeFavorito = nomeFavorito;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public Calendar getDataHistorico() {
        return dataHistorico;
    }

    public void setDataHistorico(Calendar dataHistorico) {
        this.dataHistorico = dataHistorico;
    }

    public double getLatitudeOrigem() {
        return latitudeOrigem;
    }

    public void setLatitudeOrigem(double latitudeOrigem) {
        this.latitudeOrigem = latitudeOrigem;
    }

    public double getLongitudeOrigem() {
        return longitudeOrigem;
    }

    public void setLongitudeOrigem(double longitudeOrigem) {
        this.longitudeOrigem = longitudeOrigem;
    }

    public double getLatitudeDestino() {
        return latitudeDestino;
    }

    public void setLatitudeDestino(double latitudeDestino) {
        this.latitudeDestino = latitudeDestino;
    }

    public double getLongitudeDestino() {
        return longitudeDestino;
    }

    public void setLongitudeDestino(double longitudeDestino) {
        this.longitudeDestino = longitudeDestino;
    }
}
