/*
 * Contract giving each stored model a readable and settable integer id.
 */
package br.com.qualevex.amip002.sql;

public interface Entidade {
    int getId();
    void setId(int id);
}
