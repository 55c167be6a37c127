/*
 * Holds the meta-data key name used for the Google API key.
 */
package br.com.cyderio.framework.utils;

public class Constants {

    public static final String META_DATA_GOOGLE_API_KEY = "br.com.cyderio.framework.GOOGLE_API_KEY";
}
