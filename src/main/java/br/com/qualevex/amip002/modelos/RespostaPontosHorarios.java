/*
 * Response wrapper whose Gson annotations map the JSON keys status, mensagem and data onto the
 * fields. pontoOnibus has no annotation, so it is read under its own field name or set through
 * setPontoOnibus.
 */
package br.com.qualevex.amip002.modelos;

import br.com.qualevex.amip002.util.StringsUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RespostaPontosHorarios
{

	@SerializedName("status")
	private boolean status;

	@SerializedName("mensagem")
	private String mensagem;

	@SerializedName("data")
	private ArrayList<InformacaoLinha> listaLinhas;

	private PontoOnibus pontoOnibus;

	public PontoOnibus getPontoOnibus()
	{
		return pontoOnibus;
	}

	public void setPontoOnibus(PontoOnibus pontoOnibus)
	{
		this.pontoOnibus = pontoOnibus;
	}

	public boolean isStatus()
	{
		return status;
	}

	public String getMensagem()
	{
		return StringsUtils.isNullOrEmpty(mensagem) ? "" : mensagem;
	}

	/**
	 * When data was absent, returns a new empty list that is not stored.
	 */
	public ArrayList<InformacaoLinha> getListaLinhas()
	{
		return listaLinhas == null ? new ArrayList<>() : listaLinhas;
	}
}
