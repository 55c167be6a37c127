/*
 * Plays an ad video in a fragment and then asks the server to grant Wi-Fi access. startVideo posts
 * the client id to the video endpoint, and setDados reads the reply, loads the returned URL into
 * the VideoView and starts a VideoTimer. The timer polls the playback position on a background
 * thread, shows the seconds left in a label, and at the end calls fazRequisicaoAcesso, which posts
 * the client IP, media id and client id to the connect endpoint. A connect reply with a true
 * status switches MainActivity to the Wi-Fi access screen. setView must run before startVideo, and
 * respostaServidor, which both requests share, must hold the video reply before the connect
 * parameters are built.
 */
package br.com.qualevex.amip002.controles;

import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.activities.fragment_activity.ConectarWifiVideoFragment;
import br.com.qualevex.amip002.enums.MenuEnum;
import br.com.qualevex.amip002.util.CalendarUtil;
import br.com.qualevex.amip002.util.DialogUtils;
import br.com.qualevex.amip002.util.StaticsUtils;
import br.com.qualevex.amip002.util.StringsUtils;
import br.com.qualevex.amip002.volley.CustomRequest;
import br.com.qualevex.amip002.volley.VolleyException;
import br.com.cyderio.framework.utils.volley.VolleyHelper;
import br.com.qualevex.amip002.util.Urls;

import com.android.volley.Request;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ConectarWifiNewControle {

    /**
     * Gives the activity and resources; its activity is cast to MainActivity in several places, so
     * the fragment must be hosted by one.
     */
    private final ConectarWifiVideoFragment fragment;

    private TextView videoTimer;
    private VideoView mVideoView;
    /**
     * Last parsed server reply: setDados sets it from the video reply, parametrosConectarWifi
     * reads the media id from it, and the connect reply then overwrites it.
     */
    private RespostaServidor respostaServidor;
    private Uri url;
    /**
     * Pattern Data.getTime uses to parse endtime: year, month and day, then a 24-hour time with
     * seconds.
     */
    private final String MASCARA_TEMPO = "yyyy-MM-dd HH:mm:ss";

    public void setUrl(Uri url) {
        this.url = url;
    }

    public ConectarWifiNewControle(ConectarWifiVideoFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The parameters are built when the request is created, so they carry the media id from the
     * respostaServidor current at that moment. One lambda handles a successful reply and the other
     * handles a failure.
     */
    private void fazRequisicaoAcesso() {
        final String enderecoIpCliente = StaticsUtils.getIpAddress(fragment.getActivity());

        final MainActivity mainActivity = (MainActivity) fragment.getActivity();

        CustomRequest request = new CustomRequest(Request.Method.POST, Urls.url_conectar_wifi, parametrosConectarWifi(enderecoIpCliente), response -> {
            try {
                respostaServidor = new Gson().fromJson(response.toString(), RespostaServidor.class);
                // A false status shows nothing and leaves the screen as it is; only a true status
                // moves on.
                if (respostaServidor.isStatus()) {
                    mainActivity.updateFragment(MenuEnum.WI_FI_ACCESS);
                }
            } catch (Exception e) {
                // A parse error, or an exception thrown inside updateFragment, ends here: it is
                // logged to Crashlytics and shown as a generic error dialog.
                FirebaseCrashlytics.getInstance().recordException(e);
                FirebaseCrashlytics.getInstance().log("ERRO_DESCONHECIDO - fazRequisicaoPermitirAcessoWifi");
                DialogUtils.exibirDialogAviso(fragment.getActivity(), "", fragment.getActivity().getResources().getString(R.string.erro_desconhecido));
            }

        }, error -> {
            // Stays empty unless the error is a VolleyException whose response has status 200 and
            // a 'mensagem' header; any other error keeps it empty.
            String mensagemErro = "";

            if (error instanceof VolleyException) {
                VolleyException volleyException = (VolleyException) error;
                // Faz a verificação da mensagem de erro personalizada.

                // Se o status for '200', significa que foi realizada a comunicação com o servidor.
                //  Caso seja diferente, significa que houve algum erro na comunicação e portanto tratamos
                //  como sem conexão
                if (volleyException.respostaRequisicao != null &&
                        volleyException.respostaRequisicao.statusCode == 200) {
                    if (volleyException.respostaRequisicao.headers != null) {
                        mensagemErro = volleyException.respostaRequisicao.headers.get("mensagem");
                    }
                }
            }

            // A null or empty message selects the no-connection string; otherwise the server's own
            // text is shown.
            DialogUtils.exibirDialogAviso(
                    fragment.getActivity()
                    , ""
                    , StringsUtils.isNullOrEmpty(mensagemErro) ?
                            fragment.getActivity().getResources().getString(R.string.aviso_sem_conexao) : mensagemErro);
        });

        VolleyHelper.getRequestQueue().add(request);
    }

    /**
     * Parses the video reply. It either starts playback with the reply's URL or, when status is
     * false, goes straight to the connect request, so in that case no video plays. Exceptions
     * thrown here reach the catch in fazRequisicaoVideoLink.
     */
    private void setDados(JSONObject response) {
        respostaServidor = new Gson().fromJson(response.toString(), RespostaServidor.class);
        if (respostaServidor.isStatus()) {
            setUrl(Uri.parse(respostaServidor.getData().getVideoUrl()));
            mVideoView.setVideoURI(url);
            // A new task is created each time, because an AsyncTask instance can be executed only
            // once.
            new VideoTimer().execute();
        } else {
            fazRequisicaoAcesso();
        }
    }

    private void fazRequisicaoVideoLink() {
        CustomRequest request = new CustomRequest(Request.Method.POST, Urls.url_wifi_video, parametrosGetVideo(), response -> {
            try {
                setDados(response);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                FirebaseCrashlytics.getInstance().log("ERRO_DESCONHECIDO - fazRequisicaoSolicitarVideoLink");
                DialogUtils.exibirDialogAviso(fragment.getActivity(), "", fragment.getActivity().getResources().getString(R.string.erro_desconhecido));
            }
        }, error -> {
            // Error handling is the same as in fazRequisicaoAcesso: the server's 'mensagem' header
            // is used only on a status 200 response.
            String mensagemErro = "";

            if (error instanceof VolleyException) {
                VolleyException volleyException = (VolleyException) error;
                // Faz a verificação da mensagem de erro personalizada.

                // Se o status for '200', significa que foi realizada a comunicação com o servidor.
                //  Caso seja diferente, significa que houve algum erro na comunicação e portanto tratamos
                //  como sem conexão
                if (volleyException.respostaRequisicao != null &&
                        volleyException.respostaRequisicao.statusCode == 200) {
                    if (volleyException.respostaRequisicao.headers != null) {
                        mensagemErro = volleyException.respostaRequisicao.headers.get("mensagem");
                    }
                }
            }

            DialogUtils.exibirDialogAviso(
                    fragment.getActivity()
                    , ""
                    , StringsUtils.isNullOrEmpty(mensagemErro) ?
                            fragment.getActivity().getResources().getString(R.string.aviso_sem_conexao) : mensagemErro);
        });

        request.setVideoRequest(true);

        VolleyHelper.getRequestQueue().add(request);
    }

    /**
     * Must run before startVideo, since setDados and VideoTimer use both views without checking
     * for null.
     */
    public void setView(View view) {
        videoTimer = view.findViewById(R.id.videoTimer);
        mVideoView = view.findViewById(R.id.videoView);
    }

    public void startVideo() {
        fazRequisicaoVideoLink();
    }

    /**
     * Gson fills these fields from JSON keys with the same names; a key missing from the reply
     * leaves its field null.
     */
    private class Data {
        private String endtime;
        private String videoid;
        private String videourl;

        public String getVideoUrl() {
            return videourl;
        }
        public String getVideoid() {
            return videoid;
        }
        public Calendar getTime() {
            // An empty endtime yields the current moment instead of a parsed time.
            return StringsUtils.isNullOrEmpty(endtime) ? Calendar.getInstance() : CalendarUtil.converterStringParaCalendar(endtime, MASCARA_TEMPO);
        }
        public String getEndtime() {
            return StringsUtils.isNullOrEmpty(endtime) ? "" : endtime;
        }
    }

    private class RespostaServidor {
        private Data data;
        private String mensagem;
        private boolean status;
        public Data getData() {
            // Returns a fresh Data when the reply had no data object, so callers can chain getters
            // without a null check; that Data gives a null URL and a null id.
            return data == null ? new Data() : data;
        }
        public boolean isStatus() {
            return status;
        }
        public String getMensagem() {
            return StringsUtils.isNullOrEmpty(mensagem) ? "" : mensagem;
        }
    }

    /**
     * Builds the single qryIdCliente parameter; if the cast or the user lookup throws, the trace
     * is printed and an empty list is sent.
     */
    private List<NameValuePair> parametrosGetVideo() {
        List<NameValuePair> propriedadesDestino = new ArrayList<>(1);

        try {
            propriedadesDestino.add(new BasicNameValuePair("qryIdCliente", String.valueOf(((MainActivity) fragment.getActivity()).user.getId())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return propriedadesDestino;
    }

    private List<NameValuePair> parametrosConectarWifi(String idEnderecoIPCliente) {
        List<NameValuePair> propriedadesDestino = new ArrayList<>(2);
        // Passar '-1' como valor quando a API não retornar o ID da mídia
        String idMidia = respostaServidor.getData().getVideoid();

        if (idMidia == null) {
            idMidia = "-1";
        }

        // If a lookup throws partway, the list keeps the parameters that were already added, and
        // the request is sent with them.
        try {
            propriedadesDestino.add(new BasicNameValuePair("qryClienteIP", idEnderecoIPCliente));
            propriedadesDestino.add(new BasicNameValuePair("qryAdsMidia", idMidia));
            propriedadesDestino.add(new BasicNameValuePair("qryIdCliente", String.valueOf(((MainActivity) fragment.getActivity()).user.getId())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return propriedadesDestino;
    }

    /**
     * Watches playback from a background thread and passes each change in whole seconds remaining
     * to onProgressUpdate, which runs on the main thread and so can update the label.
     */
    private class VideoTimer extends AsyncTask<Void, Integer, Void> {

        Resources res = fragment.getResources();
        /**
         * Starts at 1 so the end check fails at position 0 until the prepared listener stores the
         * real length. The listener writes it on the main thread while the loop reads it here, so
         * it is volatile: the loop then reads it, and the position, afresh on each pass.
         */
        volatile int duration = 1;
        int current = 0;
        int time = 0;
        /**
         * Last value published. Because it starts at 0, the 0 computed before the length is known
         * is not published.
         */
        int last = 0;

        @Override
        protected Void doInBackground(Void... voids) {
            mVideoView.start();
            mVideoView.setOnPreparedListener(mediaPlayer -> {
                duration = mVideoView.getDuration();
                videoTimer.setVisibility(View.VISIBLE);
                videoTimer.setText(res.getString(R.string.video_timer_text, String.valueOf(duration / 1000)));
            });
            // At its end the player may report a position just short of the length, so the
            // position where it stopped becomes the length and the loop below ends.
            mVideoView.setOnCompletionListener(mediaPlayer -> duration = mVideoView.getCurrentPosition());
            while (true) {
                try {
                    current = mVideoView.getCurrentPosition();
                    // Whole seconds left, worked out from truncated seconds: a duration of 30500
                    // ms and a position of 12300 ms give 30 - 12 = 18.
                    time = duration / 1000 - current / 1000;
                    // Publishes only when the whole-second count changes, not on every pass of the
                    // loop.
                    if (time != last) {
                        last = time;
                        publishProgress(last);
                    }
                } catch (Exception e) {}

                // Access is requested once the position reaches the duration, also when the
                // position reported at the end is past it.
                if (current >= duration) {
                    // Sends a single connect request, then the break ends doInBackground and the
                    // task.
                    fazRequisicaoAcesso();
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the seconds-left count passed to publishProgress.
            videoTimer.setText(res.getString(R.string.video_timer_text, String.valueOf(values[0])));
        }
    }

}
