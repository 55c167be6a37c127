/*
 * Persistable link between a stop number and a line number, with a favorite flag and the id that
 * Entidade requires.
 */
package br.com.qualevex.amip002.modelos;

import br.com.qualevex.amip002.sql.Entidade;

public class PontoLinha implements Entidade
{
	private int id;

	private int numeroPonto;
	private String numeroLinha;

	private boolean favorito;

	public int getNumeroPonto()
	{
		return numeroPonto;
	}

	public void setNumeroPonto(int numeroPonto)
	{
		this.numeroPonto = numeroPonto;
	}

	public String getNumeroLinha()
	{
		return numeroLinha;
	}

	public void setNumeroLinha(String numeroLinha)
	{
		this.numeroLinha = numeroLinha;
	}

	public boolean isFavorito()
	{
		return favorito;
	}

	public void setFavorito(boolean favorito)
	{
		this.favorito = favorito;
	}

	/**
	 * Integer overload for stored values: null and 0 become false, and any other number, e.g. 1 or
	 * -1, becomes true.
	 */
	public void setFavorito(Integer favorito)
	{
		this.favorito = favorito != null && favorito != 0;
	}

	@Override
	public int getId()
	{
		return id;
	}

	@Override
	public void setId(int id)
	{
		this.id = id;
	}
}
