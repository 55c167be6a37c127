/*
 * Sends the local user's registration and profile photo to the RMTC server and keeps the local
 * database in step. enviarDados posts the user's fields together with the push token. On success
 * it replaces the stored row with one under the server-assigned id, saves it through
 * CadastroBancoServico, marks the push id as sent and calls the success listener. adicionarFoto
 * posts a base64 image and passes back the URL the server returns. Each request is tagged on the
 * shared Volley queue.
 */
package br.com.qualevex.amip002.servicos.rmtc;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import br.com.qualevex.amip002.application.RMTC;
import br.com.qualevex.amip002.modelos.Usuario;
import br.com.qualevex.amip002.servicos.firebase.FirebaseToken;
import br.com.qualevex.amip002.sql.CadastroBancoServico;
import br.com.qualevex.amip002.sql.dao.UsuarioDao;
import br.com.qualevex.amip002.util.StringsUtils;
import br.com.qualevex.amip002.volley.CustomRequest;
import br.com.cyderio.framework.utils.volley.VolleyHelper;
import br.com.qualevex.amip002.util.Urls;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class CadastroRequisicaoServico {

    /**
     * Created once for each instance from the constructor's context; deslogarTodosUsuarios and
     * enviarDados both write through it.
     */
    private final CadastroBancoServico cadastroBancoServico;

    public CadastroRequisicaoServico(Context context) {
        cadastroBancoServico = new CadastroBancoServico(context);
    }

    public void deslogarTodosUsuarios() {
        cadastroBancoServico.deslogarTodosUsuarios();
    }

    public void adicionarFoto(Usuario usuario, String base64Image, Response.Listener<String> sucesso) {

        try {
            // The error listener is empty, so a failed upload reaches the caller as silence:
            // sucesso is simply never called.
            CustomRequest request = new CustomRequest(
                    Request.Method.POST,
                    Urls.url_adicionar_foto,
                    parametrosAdicionarFoto(usuario, base64Image),
                    response -> {
                        try {
                            // Passes on data.UrlFoto. If "data" or "UrlFoto" is missing, the
                            // problem is only logged and sucesso is not called.
                            sucesso.onResponse(response.getJSONObject("data").getString("UrlFoto"));
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().log(e.getMessage());
                        }
                    },
                    error -> { });

            request.setTag("enviando_foto");
            // 60 s timeout with one retry and multiplier 1, so the second attempt waits 60 + 60 =
            // 120 s.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
            VolleyHelper.getRequestQueue().add(request);
        } catch (Exception e) {
            // A failure while building the request is only logged; neither listener is told.
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }

    }

    private List<NameValuePair> parametrosAdicionarFoto(Usuario usuario, String base64Image) {

        List<NameValuePair> params = new ArrayList<>(2);

        try {
            params.add(new BasicNameValuePair("qryIdCliente", String.valueOf(usuario.getId())));
            params.add(new BasicNameValuePair("qryFotoBase64", base64Image));
        } catch (Exception e) {
            // Returns null instead of a partial list, for example when usuario is null and getId
            // throws.
            params = null;
        }

        return params;
    }

    public void enviarDados(final Usuario usuario, final Response.Listener<Usuario> success, final Response.ErrorListener error) {

        try {
            CustomRequest request = new CustomRequest(
                    Request.Method.POST,
                    Urls.url_login,
                    parametros(usuario),
                    response -> {

                        try {

                            // Gson fills RespostaServidor by field name, so the JSON keys must be
                            // exactly "IdCliente" and "UrlFoto".
                            RespostaServidor resposta = new Gson().fromJson(response.getJSONObject("data").toString(), RespostaServidor.class);

                            // The row stored under the old id goes, so the user is kept once,
                            // under the server's id.
                            new UsuarioDao(RMTC.getAppContext()).deletar(usuario);
                            usuario.setId(resposta.getIdCliente());
                            // A null or empty URL from the server is stored as "" because of
                            // getUrlFoto.
                            usuario.setStrUrlFoto(resposta.getUrlFoto());

                            cadastroBancoServico.salvarDados(usuario);

                            SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(RMTC.getAppContext()).edit();
                            // Records in the default preferences that the push token has been
                            // delivered with the registration.
                            preferences.putBoolean("enviou_id_push", true);
                            preferences.apply();

                            // Both listeners are optional; each is checked for null before use.
                            if (success != null)
                                success.onResponse(usuario);

                        } catch (JSONException e) {
                            // A JSON read failure is passed to the caller as an empty VolleyError.
                            FirebaseCrashlytics.getInstance().log(e.getMessage());
                            if (error != null)
                                error.onErrorResponse(new VolleyError());
                        }
                    },
                    volleyError -> {
                        if (error != null)
                            error.onErrorResponse(volleyError);
                    });

            request.setTag("fazendo_login");
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
            VolleyHelper.getRequestQueue().add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }

    }

    private List<NameValuePair> parametros(Usuario usuario) {

        List<NameValuePair> params = new ArrayList<>(2);

        try {
            params.add(new BasicNameValuePair("qryClienteNome",  usuario.getStrNome()));
            params.add(new BasicNameValuePair("qryClienteEmail", usuario.getStrEmail()));
            params.add(new BasicNameValuePair("qryClienteTelefone", usuario.getStrTelefone()));
            params.add(new BasicNameValuePair("qryFotoURL", usuario.getStrUrlFoto()));
            params.add(new BasicNameValuePair("qryClienteOrigem", usuario.getStrOrigem()));

            // The token here is the one MyFirebaseMessagingService.onNewToken stored.
            params.add(new BasicNameValuePair("qryPushID", FirebaseToken.getInstance().getToken()));

            params.add(new BasicNameValuePair("qryTipoDevice", "android"));
            // CPF and birth date are always sent as empty strings.
            params.add(new BasicNameValuePair("qryClienteCPF", ""));
            params.add(new BasicNameValuePair("qryClienteDtaNasc", ""));

        } catch (Exception e) {
            params = null;
        }

        return params;
    }

    /**
     * Only ever filled by Gson from the login response's "data" object.
     */
    private class RespostaServidor {

        private int IdCliente;
        private String UrlFoto;

        int getIdCliente() {
            return IdCliente;
        }

        String getUrlFoto() {
            // Turns a null or empty URL into "", so callers never receive null.
            if (StringsUtils.isNullOrEmpty(UrlFoto))
                return "";
            else
                return UrlFoto;
        }

    }

}
