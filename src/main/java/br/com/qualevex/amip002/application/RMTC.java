package br.com.qualevex.amip002.application;

import android.app.Application;
import android.content.Context;

import br.com.cyderio.framework.utils.volley.VolleyHelper;

/**
 * The app's Application: gives the application context to code that has none, and starts the
 * request queue before any screen uses it.
 */
public class RMTC extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        VolleyHelper.init(this);
    }

    public static Context getAppContext() {
        return context;
    }
}
