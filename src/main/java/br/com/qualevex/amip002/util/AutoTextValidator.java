/*
 * Validator for an AutoCompleteTextView that accepts only text exactly equal to one of the words
 * given at construction. It also has a static helper that strips accents from a string.
 */
package br.com.qualevex.amip002.util;

import android.widget.AutoCompleteTextView;

import java.text.Normalizer;
import java.util.Arrays;
import java.util.List;

public class AutoTextValidator implements AutoCompleteTextView.Validator {

	
	private String listPalavras[];
	
	
	public AutoTextValidator(List<String> listPalavras){
		// The words are put into a new array once, so later additions to the caller's list are not
		// seen.
		this.listPalavras = listPalavras.toArray(new String[listPalavras.size()]);
	}
	
	@Override
	public boolean isValid(CharSequence paramCharSequence) {

		Arrays.sort(listPalavras);
		
		for(String palavra : listPalavras){
			if(palavra.equals(paramCharSequence.toString()))
				return true;
		}
		
		return false;
	}

	@Override
	public CharSequence fixText(CharSequence paramCharSequence) {
		// When isValid fails, performValidation sets the field's text to this result, so unmatched
		// input is cleared.
		return "";
	}
	
	/**
	 * NFD splits an accented letter into its base letter plus a combining mark, and dropping every
	 * non-ASCII character removes the mark, e.g. "São" becomes "Sao"; any other non-ASCII
	 * character disappears too.
	 */
	public static String removeAcentos(String str){
	    return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
	}
	

}
