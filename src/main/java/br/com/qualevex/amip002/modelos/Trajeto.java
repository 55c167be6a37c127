package br.com.qualevex.amip002.modelos;

import java.util.Date;

/**
 * A trip with its start and end times, distance and time totals, and steps.
 */
public class Trajeto
{
	private Date datHoraInicio;//data e hora de partida
	private Date datHoraFim;//data e hora de chegada
	private long lngDistancia;
	private long lngTempo;
	private Passo[] passos;
	private String strDescricao;
}
