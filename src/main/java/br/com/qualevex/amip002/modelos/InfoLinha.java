/*
 * Flat, string-only copy built from an InformacaoLinha and, optionally, one of its DetalheLinha
 * entries.
 */
package br.com.qualevex.amip002.modelos;

public class InfoLinha {
	
	private String linha;
	private String destino;
	private String PrevisaoChegada;
	private String NumeroOnibus;
	private String Qualidade;
	
	public InfoLinha(){
		
	}
	
	/**
	 * linhaPrincipal must be non-null. A null linhaInterna leaves the three detail fields null.
	 */
	public InfoLinha(InformacaoLinha linhaPrincipal, InformacaoLinha.DetalheLinha linhaInterna) {
		
		linha = String.valueOf(linhaPrincipal.getLinha());
		destino = linhaPrincipal.getDestino();
		
		if (linhaInterna != null) {
			PrevisaoChegada = linhaInterna.getPrevisaoChegada();
			NumeroOnibus = linhaInterna.getNumeroOnibus();
			Qualidade = linhaInterna.getQualidade();
		}

	}

	/**
	 * String.valueOf on a String field resolves to valueOf(Object), so an unset field comes back
	 * as the text "null" rather than as null; every getter here behaves the same way.
	 */
	public String getLinha() {
		return String.valueOf(linha);
	}

	public void setLinha(String linhaValor) {
		linha = linhaValor;
	}

	public String getDestino() {
		return String.valueOf(destino);
	}

	public void setDestino(String destinoValor) {
		destino = destinoValor;
	}

	public String getPrevisaoChegada() {
		return String.valueOf(PrevisaoChegada);
	}

	public void setPrevisaoChegada(String previsaoChegadaValor) {
		PrevisaoChegada = previsaoChegadaValor;
	}

	public String getNumeroOnibus() {
		return String.valueOf(NumeroOnibus);
	}

	public void setNumeroOnibus(String numeroOnibusValor) {
		this.NumeroOnibus = numeroOnibusValor;
	}

	public String getQualidade() {
		return String.valueOf(Qualidade);
	}

	public void setQualidade(String qualidadeValor) {
		Qualidade = qualidadeValor;
	}

	
}
