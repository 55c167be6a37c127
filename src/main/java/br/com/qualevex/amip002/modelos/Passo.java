package br.com.qualevex.amip002.modelos;

import br.com.cyderio.framework.models.GeoPosicao;

import java.util.Date;

/**
 * A step of a trip; bolAtual marks the step at the user's current position.
 */
public class Passo
{
	private String strDescricao;
	private Date datHora;
	private PassoTipoEnum enuTipo;
	private GeoPosicao posicao;
	private boolean bolAtual;//caso seja o ponto atual do usuario.
}
