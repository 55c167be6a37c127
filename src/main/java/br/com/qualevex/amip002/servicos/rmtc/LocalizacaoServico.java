/*
 * Reports the device's current position for the stored user to the RMTC server, ignoring both the
 * response and any error. enviarLocalizacao first cancels any queued request tagged "LOCALIZACAO",
 * so only the newest position is pending. It then posts the user id, latitude and longitude built
 * by getParametrosLocalizacao.
 */
package br.com.qualevex.amip002.servicos.rmtc;

import br.com.qualevex.amip002.application.RMTC;
import br.com.qualevex.amip002.controles.LocationController;
import br.com.qualevex.amip002.sql.CadastroBancoServico;
import br.com.qualevex.amip002.volley.CustomRequest;
import br.com.cyderio.framework.utils.volley.VolleyHelper;
import br.com.qualevex.amip002.util.Urls;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LocalizacaoServico {

    private static final String QRY_ID_CLIENTE = "qryIdCliente";
    private static final String QRY_LATITUDE = "qryLatitude";
    private static final String QRY_LONGITUDE = "qryLongitude";

    public static void enviarLocalizacao() {

        try {
            // Cancelled requests deliver nothing, and an older position cannot arrive after a
            // newer one.
            VolleyHelper.getRequestQueue().cancelAll("LOCALIZACAO");
            CustomRequest request = new CustomRequest(
                    Request.Method.POST,
                    Urls.url_localizacao_acompanhamento,
                    getParametrosLocalizacao(),
                    response -> {
                    },
                    error -> {

                    });

            request.setTag("LOCALIZACAO");
            // 60 s timeout and one retry with multiplier 1, so the second attempt waits 120 s.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
            VolleyHelper.getRequestQueue().add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }

    }

    private static List<NameValuePair> getParametrosLocalizacao() {
        List<NameValuePair> params = new ArrayList<>(2);

        try {

            // Fields are added in order: id, latitude, longitude. If the stored user or the
            // location is unavailable, the exception is only logged, and the request is still sent
            // with the fields added before the failure.
            params.add(new BasicNameValuePair(QRY_ID_CLIENTE, String.valueOf(new CadastroBancoServico(RMTC.getAppContext()).obterDados().getId())));
            params.add(new BasicNameValuePair(QRY_LATITUDE, String.valueOf(LocationController.getInstance().getLocation().getLatitude())));
            params.add(new BasicNameValuePair(QRY_LONGITUDE, String.valueOf(LocationController.getInstance().getLocation().getLongitude())));

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }

        return params;
    }

}
