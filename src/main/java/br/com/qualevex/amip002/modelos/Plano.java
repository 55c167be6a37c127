/*
 * Holds two Local values, a Date and an integer id.
 */
package br.com.qualevex.amip002.modelos;

import java.util.Date;

public class Plano
{
	private Local locOrigem;
	private Local locDestino;
	private Date datHorario;
	private int intIdPlano;
}
