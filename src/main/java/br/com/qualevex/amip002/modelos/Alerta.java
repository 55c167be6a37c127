/*
 * Groups a Timer, a time value and a Linha, and exposes no members.
 */
package br.com.qualevex.amip002.modelos;

import java.util.Timer;

public class Alerta {

	private Timer timer;
	private double dblTempo;
	private Linha linha;
	
}
