/*
 * Declares no constants; only two private int fields, never assigned.
 */
package br.com.qualevex.amip002.modelos;

public enum PassoTipoEnum
{
	;

	private int intPe;
	private int intOnibus;
}
