/*
 * Serializable holder of four text fields. Setters store input unchanged, and each getter returns
 * "" when StringsUtils.isNullOrEmpty flags the stored value, so callers can concatenate the
 * results without null checks.
 */
package br.com.qualevex.amip002.modelos;

import br.com.qualevex.amip002.util.StringsUtils;

import java.io.Serializable;

public class FuncionamentoModel implements Serializable  {

	private static final long serialVersionUID = 1L;
	
	private String HorarioAbertura;
	private String HorarioFechamento;
	private String DiaSemanaTermino;
	private String DiaSemanaInicio;
	
	/**
	 * Normalisation happens only on read, so serialized state still keeps the raw null or empty
	 * value.
	 */
	public String getHorarioAbertura() {
		return StringsUtils.isNullOrEmpty(HorarioAbertura)? "" : HorarioAbertura;
	}
	public void setHorarioAbertura(String horarioAbertura) {
		HorarioAbertura = horarioAbertura;
	}
	public String getHorarioFechamento() {
		return StringsUtils.isNullOrEmpty(HorarioFechamento)? "" : HorarioFechamento;
	}
	public void setHorarioFechamento(String horarioFechamento) {
		HorarioFechamento = horarioFechamento;
	}
	public String getDiaSemanaTermino() {
		return StringsUtils.isNullOrEmpty(DiaSemanaTermino) ? "" : DiaSemanaTermino;
	}
	public void setDiaSemanaTermino(String diaSemanaTermino) {
		DiaSemanaTermino = diaSemanaTermino;
	}
	public String getDiaSemanaInicio() {
		return StringsUtils.isNullOrEmpty(DiaSemanaInicio) ? "" : DiaSemanaInicio;
	}
	public void setDiaSemanaInicio(String diaSemanaInicio) {
		DiaSemanaInicio = diaSemanaInicio;
	}
	
	
}
