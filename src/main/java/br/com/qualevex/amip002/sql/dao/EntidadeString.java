/*
 * Contract for entities keyed by a String id, the bound that DaoString requires.
 */
package br.com.qualevex.amip002.sql.dao;

public interface EntidadeString {

    String getId();

    void setId(String id);

}
