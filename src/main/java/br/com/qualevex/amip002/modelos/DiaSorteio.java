/*
 * Entidade record holding date and number text plus an Integer premiado value; its string fields
 * start as "" rather than null.
 */
package br.com.qualevex.amip002.modelos;

import br.com.qualevex.amip002.sql.Entidade;

public class DiaSorteio implements Entidade {
	
	private int id = 0;
	private String data = "";
	private String numeroExtracaoFederal = "";
	private String numeroSorteado = "";
	private Integer premiado;

	/**
	 * Starts premiado at -1, so getPremiado returns -1 rather than null until it is set, though
	 * setPremiado still accepts null.
	 */
	public DiaSorteio(){
		setPremiado(-1);
	}
	
	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}


	public String getData() {
		return data;
	}


	public void setData(String data) {
		this.data = data;
	}


	public String getNumeroExtracaoFederal() {
		return numeroExtracaoFederal;
	}


	public void setNumeroExtracaoFederal(String numeroExtracaoFederal) {
		this.numeroExtracaoFederal = numeroExtracaoFederal;
	}


	public String getNumeroSorteado() {
		return numeroSorteado;
	}


	public void setNumeroSorteado(String numeroSorteado) {
		this.numeroSorteado = numeroSorteado;
	}


	public Integer getPremiado() {
		return premiado;
	}


	public void setPremiado(Integer premiado) {
		this.premiado = premiado;
	}

}
