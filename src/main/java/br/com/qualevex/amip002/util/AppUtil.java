package br.com.qualevex.amip002.util;

import android.content.Context;

public class AppUtil {

	/**
	 * True only if the package lookup succeeds; any exception gives false.
	 */
	public static Boolean hasAppInstalled(Context context, String package_name) {
		boolean is_up_all = false;;
		try {
			context.getPackageManager().getPackageInfo(package_name, 0);
			is_up_all = true;
		} catch (Exception e) {
		}
		return is_up_all;

	}
}
