package br.com.qualevex.amip002.util;

import android.util.Patterns;

public class ValidaEmail {

    /**
     * True when the text is a well-formed e-mail address, such as nome@dominio.com.
     */
    public static boolean validate(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
