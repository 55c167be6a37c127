/*
 * Declares two private int fields and no methods or constructors.
 */
package br.com.qualevex.amip002.modelos;

public class HorariosOnibus {

	private int intProximo, intSeguinte;
}
