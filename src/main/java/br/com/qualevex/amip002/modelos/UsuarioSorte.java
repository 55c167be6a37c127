/*
 * Entity pairing its own id with idSorte and the string atualizado_sorteio. The constructor zeroes
 * both ids and sets the string to "" through its setter, so a new instance starts with an empty
 * string rather than null.
 */
package br.com.qualevex.amip002.modelos;

import br.com.qualevex.amip002.sql.Entidade;

public class UsuarioSorte implements Entidade
{
	private int id;

	private int idSorte;

	private String atualizado_sorteio;

	public UsuarioSorte()
	{
		id =  0;
		idSorte = 0;
		setAtualizado_sorteio("");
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

	public int getIdSorte()
	{
		return idSorte;
	}

	public void setIdSorte(int idSorte)
	{
		this.idSorte = idSorte;
	}

	public String getAtualizado_sorteio()
	{
		return atualizado_sorteio;
	}

	public void setAtualizado_sorteio(String atualizado_sorteio)
	{
		this.atualizado_sorteio = atualizado_sorteio;
	}
}
