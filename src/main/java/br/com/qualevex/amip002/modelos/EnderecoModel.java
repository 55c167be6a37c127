/*
 * Serializable address value with four text fields. getEnderecoFormatado joins Logradouro, Numero
 * and Bairro into one line and leaves Cidade out.
 */
package br.com.qualevex.amip002.modelos;

import br.com.qualevex.amip002.util.StringsUtils;

import java.io.Serializable;

public class EnderecoModel implements Serializable  {

	private static final long serialVersionUID = 1L;
	
	private String Logradouro;
	private String Numero;
	private String Bairro;
	private String Cidade;
	
	public String getNumero() {
		return Numero;
	}
	public void setNumero(String numeroDaRua) {
		Numero = numeroDaRua;
	}
	public String getCidade() {
		return Cidade;
	}
	public void setCidade(String nomeDaCidade) {
		Cidade = nomeDaCidade;
	}
	public String getBairro() {
		return Bairro;
	}
	public void setBairro(String nomeDoBairro) {
		Bairro = nomeDoBairro;
	}
	public String getLogradouro() {
		return Logradouro;
	}
	public void setLogradouro(String nomeDaRua) {
		Logradouro = nomeDaRua;
	}
	
	public String getEnderecoFormatado(){
		// Each part is appended only when present, and separators are added only after earlier
		// text. Logradouro "Rua A", Numero "10" and Bairro "Centro" give "Rua A, nº 10 - Centro";
		// without Logradouro the result is "nº 10 - Centro"; with all three empty it is an empty
		// string.
		String strEnderecoFormatado = "";
		
		if (!StringsUtils.isNullOrEmpty(Logradouro)) {
			strEnderecoFormatado += Logradouro;
		}
		
		if (!StringsUtils.isNullOrEmpty(Numero)) {
			strEnderecoFormatado += (StringsUtils.isNullOrEmpty(strEnderecoFormatado)? "nº " : ", nº ") + Numero;
		}
		
		if (!StringsUtils.isNullOrEmpty(Bairro)) {
			strEnderecoFormatado += (StringsUtils.isNullOrEmpty(strEnderecoFormatado)? "" : " - ") + Bairro;
		}
		
		return strEnderecoFormatado;
	}
	
}
