package br.com.cyderio.framework.utils;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Utils {

    private static Context applicationContext;

    /**
     * VolleyHelper.init guarda aqui o contexto da aplicação.
     */
    public static void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Codifica o texto para ir na query da URL, em UTF-8.
     */
    public static String getStringEnconded(String texto) {
        try {
            return URLEncoder.encode(texto, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return texto;
        }
    }
}
