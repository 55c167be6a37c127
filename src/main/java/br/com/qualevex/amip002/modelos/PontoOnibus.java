/*
 * Bus-stop entity holding coordinates, detail and address text, an observation flag and message,
 * linked PontoLinha entries, Linha objects and an update time. Position is kept only in the lat
 * and lon fields; GeoPosicao is just converted to and from them.
 */
package br.com.qualevex.amip002.modelos;

import br.com.qualevex.amip002.sql.Entidade;
import br.com.qualevex.amip002.util.StringsUtils;
import br.com.cyderio.framework.models.GeoPosicao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PontoOnibus implements Entidade
{

	private int id;

	private double lat;
	private double lon;
	private String strDetalhe;

	private List<PontoLinha> pontoLinha;

	private ArrayList<Linha> linhas;

	private boolean temObs;
	private String menObs;

	private String strEndereco;

	private Calendar dateAtualizacao;

	/**
	 * Builds a new GeoPosicao on each call, so changing the returned object does not move the
	 * stop; use setGeoPosicao or the setters instead.
	 */
	public GeoPosicao getGeoPosicao()
	{
		return new GeoPosicao(lat, lon);
	}

	public void setGeoPosicao(GeoPosicao geoPosicao)
	{
		lat = geoPosicao.getLatitude();
		lon = geoPosicao.getLongitude();
	}

	public double getLat()
	{
		return lat;
	}

	public void setLat(double lat)
	{
		this.lat = lat;
	}

	public double getLon()
	{
		return lon;
	}

	public void setLon(double lon)
	{
		this.lon = lon;
	}

	public String getStrDetalhe()
	{
		return strDetalhe;
	}

	public void setPontoLinha(List<PontoLinha> pontoLinha)
	{
		this.pontoLinha = pontoLinha;
	}

	/**
	 * While none is set, returns a fresh empty list without storing it, so items added to that
	 * list are lost; call setPontoLinha to keep them.
	 */
	public List<PontoLinha> getPontoLinha()
	{
		return pontoLinha == null ? new ArrayList<>() : pontoLinha;
	}

	public void setStrDetalhe(String strDetalhe)
	{
		this.strDetalhe = strDetalhe;
	}

	/**
	 * Unlike getPontoLinha there is no fallback: this is null until setLinhas is called.
	 */
	public ArrayList<Linha> getLinhas()
	{
		return linhas;
	}

	public void setLinhas(ArrayList<Linha> linhas)
	{
		this.linhas = linhas;
	}

	public boolean isTemObs()
	{
		return temObs;
	}

	public void setTemObs(boolean temObs)
	{
		this.temObs = temObs;
	}

	/**
	 * Integer overload: null and 0 give false, and any other value gives true.
	 */
	public void setTemObs(Integer temObs)
	{
		this.temObs = temObs != null && temObs != 0;
	}

	public String getMenObs()
	{
		return menObs;
	}

	public void setMenObs(String menObs)
	{
		this.menObs = menObs;
	}

	public String getStrEndereco()
	{
		return StringsUtils.isNullOrEmpty(strEndereco) ? "" : strEndereco;
	}

	public void setStrEndereco(String strEndereco)
	{
		this.strEndereco = strEndereco;
	}

	public Calendar getDateAtualizacao()
	{
		return dateAtualizacao;
	}

	public void setDateAtualizacao(Calendar dateAtualizacao)
	{
		this.dateAtualizacao = dateAtualizacao;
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
