/*
 * Entidade record holding a Calendar, numerolinha and numeroPonto values, ativo and dispararAlarme
 * flags, an optional Intent and a list of repeat days. Integer overloads let flags be set directly
 * from integer values. The repeat days can be read from the Intent when no list has been set
 * explicitly.
 */
package br.com.qualevex.amip002.modelos;

import android.content.Intent;

import br.com.qualevex.amip002.sql.Entidade;

import java.util.ArrayList;
import java.util.Calendar;

public class Alarme implements Entidade {

	private Calendar datHorario;
	private String numerolinha;
	private int numeroPonto;
	private boolean ativo;
	private boolean dispararAlarme;
	private Intent intentAlarme;
	private int id;
	private ArrayList<Integer> diasRepeticao;

	public Calendar getDatHorario() {
		return datHorario;
	}

	public void setDatHorario(Calendar datHorario) {
		this.datHorario = datHorario;
	}

	public int getNumeroPonto() {
		return numeroPonto;
	}

	public void setNumeroPonto(int numeroPonto) {
		this.numeroPonto = numeroPonto;
	}

	public String getNumerolinha() {
		return numerolinha;
	}

	public void setNumerolinha(String numerolinha) {
		this.numerolinha = numerolinha;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}
	
	/**
	 * Null and 0 give false; any other value, such as 1 or -1, gives true, and the
	 * setDispararAlarme overload below follows the same rule.
	 */
	public void setAtivo(Integer intFlagAtivo) {
		ativo = (intFlagAtivo != null && intFlagAtivo != 0);
	}

	public boolean isDispararAlarme() {
		return dispararAlarme;
	}

	public void setDispararAlarme(boolean dispararAlarme) {
		this.dispararAlarme = dispararAlarme;
	}

	public void setDispararAlarme(Integer flagDispararAlarme) {
		dispararAlarme = (flagDispararAlarme != null && flagDispararAlarme != 0);
	}

	public Intent getIntentAlarme() {
		return intentAlarme;
	}

	public void setIntentAlarme(Intent intentAlarme) {
		this.intentAlarme = intentAlarme;
	}

	public ArrayList<Integer> getDiasRepeticao() {

		// Falls back to the Intent's "dias_repeticao" extra only while no list has been set. The
		// extra is read on each call and not stored in the field, so a later setDiasRepeticao
		// still takes precedence.
		if (intentAlarme != null && diasRepeticao == null) {
			return intentAlarme.getIntegerArrayListExtra("dias_repeticao");
		}

		return diasRepeticao;
	}

	public void setDiasRepeticao(ArrayList<Integer> diasRepeticao) {
		this.diasRepeticao = diasRepeticao;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	
	
	
}
