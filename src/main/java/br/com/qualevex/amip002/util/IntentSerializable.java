/*
 * An Intent built from an action string that also declares Serializable, so it can be passed where
 * a Serializable is required.
 */
package br.com.qualevex.amip002.util;

import android.content.Intent;

import java.io.Serializable;

/**
 * Responsável por criar intents serializáveis.
 */
public class IntentSerializable extends Intent implements Serializable {

	private static final long serialVersionUID = 1L;

	public IntentSerializable(String action) {
		super(action);
	}
}
