/*
 * Two static text helpers: a null-or-empty check, and a lookup of the app's version name that
 * turns any failure of the package lookup into an empty string.
 */
package br.com.qualevex.amip002.util;

import android.content.Context;

public class StringsUtils {

    public static boolean isNullOrEmpty(String texto) {
        return texto == null || texto.isEmpty();
    }

    /**
     * The app's versionName, or "" when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
