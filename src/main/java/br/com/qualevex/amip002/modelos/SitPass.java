/*
 * Sales-point entity with a name, id, photo, service text, opening hours, address and coordinates.
 * Position has two sources: an explicit GeoPosicao, which wins when set, and the lat/lon pair used
 * otherwise. The public GeoReferencia holds latitude and longitude as strings, and nothing here
 * links it to either source.
 */
package br.com.qualevex.amip002.modelos;

import br.com.qualevex.amip002.enums.TipoSitPass;
import br.com.qualevex.amip002.sql.Entidade;
import br.com.qualevex.amip002.util.StringsUtils;
import br.com.cyderio.framework.models.GeoPosicao;

import java.util.Calendar;

public class SitPass implements Entidade
{
	private int id;

	private String NomeFantasia;
	public GeoReferencia GeoReferencia;
	private double lat;
	private double lon;
	private int IdPontoVenda;
	private String ServicoDisponivel;
	private String Foto;
	private FuncionamentoModel Funcionamento;
	private EnderecoModel Endereco;

	private Calendar dateAtualizacao;

	private GeoPosicao geoPosicao;

	public GeoPosicao getGeoPosicao()
	{
		// Once setGeoPosicao has stored a non-null value, later setLat or setLon calls no longer
		// show here. setGeoPosicao never updates getLat or getLon.
		return geoPosicao == null ? new GeoPosicao(lat, lon) : geoPosicao;
	}

	public void setGeoPosicao(GeoPosicao geoPosicao)
	{
		this.geoPosicao = geoPosicao;
	}

	public String getNomeFantasia()
	{
		return NomeFantasia;
	}

	public void setNomeFantasia(String nomeFantasia)
	{
		NomeFantasia = nomeFantasia;
	}

	public int getIdPontoVenda()
	{
		return IdPontoVenda;
	}

	public void setIdPontoVenda(int idPontoVenda)
	{
		IdPontoVenda = idPontoVenda;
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

	/**
	 * Lowercased, e.g. "Recarga" becomes "recarga". getServicoDisponivelEnum passes the raw,
	 * unlowered text to TipoSitPass.getEnum.
	 */
	public String getServicoDisponivel()
	{
		return !StringsUtils.isNullOrEmpty(ServicoDisponivel) ? ServicoDisponivel.toLowerCase() : "";
	}

	public TipoSitPass getServicoDisponivelEnum()
	{
		return TipoSitPass.getEnum(ServicoDisponivel);
	}

	public void setServicoDisponivel(String servicoDisponivel)
	{
		ServicoDisponivel = servicoDisponivel;
	}

	public String getFoto()
	{
		return Foto;
	}

	public void setFoto(String foto)
	{
		Foto = foto;
	}

	/**
	 * A missing value yields a new FuncionamentoModel on each call, and it is not stored, so edits
	 * to it are lost.
	 */
	public FuncionamentoModel getFuncionamento()
	{
		return Funcionamento == null ? new FuncionamentoModel() : Funcionamento;
	}

	public void setFuncionamento(FuncionamentoModel funcionamento)
	{
		Funcionamento = funcionamento;
	}

	public EnderecoModel getEndereco()
	{
		return Endereco;
	}

	public void setEndereco(EnderecoModel endereco)
	{
		Endereco = endereco;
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

	public class GeoReferencia
	{
		public String Latitude;
		public String Longitude;
	}
}
