/*
 * Reports whether the named package is installed: a successful package manager lookup means yes,
 * and any exception means no.
 */
package br.com.qualevex.amip002.util;

import android.content.Context;

public class AppUtil {

	public static Boolean hasAppInstalled(Context context, String package_name) {
		boolean app_instalado = false;
		try {
			context.getPackageManager().getPackageInfo(package_name, 0);
			app_instalado = true;
		} catch (Exception e) {
		}
		return app_instalado;

	}
}
