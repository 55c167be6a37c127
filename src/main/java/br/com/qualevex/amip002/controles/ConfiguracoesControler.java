/*
 * Drives the settings screen: it binds the fragment's buttons, downloads all stops and lines or
 * all sales points, reports progress through a reusable progress dialog and one notification, and
 * logs the user out. startFragmentControler must run first, because it stores the fragment whose
 * views and activity every later method uses. A download sends its request through a service
 * class, parses the JSON on a worker thread and hands the result, together with this controller,
 * to another controller. Worker threads post UI work through the main-thread handler. Two static
 * flags, shared by all instances, block a second download while either one runs.
 */
package br.com.qualevex.amip002.controles;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.LoginActivity;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.activities.fragment_activity.ConfiguracoesFragment;
import br.com.qualevex.amip002.application.RMTC;
import br.com.qualevex.amip002.servicos.rmtc.PontoRequisicaoServico;
import br.com.qualevex.amip002.servicos.rmtc.SitPassRequisicaoServico;
import br.com.qualevex.amip002.sql.dao.PontoDao;
import br.com.qualevex.amip002.util.StaticsUtils;
import br.com.qualevex.amip002.util.StringsUtils;
import br.com.cyderio.framework.models.GeoPosicao;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class ConfiguracoesControler {
    /**
     * Static, so any new instance of this controller sees these flags. Each is set true when its
     * download starts and cleared here on failure or through the public setters.
     */
    private static boolean carregandoPontos = false;
    private static boolean carregandoSitPass = false;
    private NotificationManager mNotifyManager;
    /**
     * Created by criaNotificacao. atualizaNotificacao and completaNotificacao use it without a
     * null check, so they must only run after a download has started.
     */
    private NotificationCompat.Builder mBuilder;
    private ConfiguracoesFragment configuracoesFragment;
    /**
     * Built lazily by setDialogCarregando(true), then reused for every later download of this
     * controller.
     */
    private ProgressDialog carregandoDialog;
    /**
     * Bound to the main looper so worker threads can post dialog and flag changes back to the UI
     * thread.
     */
    private Handler mainHandler;
    private PontoDao pontoDao;
    /**
     * A fixed id, so every download shows in, and updates, the same notification slot.
     */
    int id = 1;
    private Context context;

    public ConfiguracoesControler(Context context) {
        this.context = context;
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * The fragment's view must already be inflated, because iniciaElementosTela looks the buttons
     * up in viewConfiguracoes. Listeners are attached only after those fields are filled.
     */
    public void startFragmentControler(ConfiguracoesFragment configuracoesFragment) {
        this.configuracoesFragment = configuracoesFragment;
        iniciaElementosTela();
        onClickListeners();
        // The "not downloaded" text appears when no download was done. Otherwise the stored date
        // is shown.
        if (!((MainActivity) configuracoesFragment.requireActivity()).cadastroBancoServico.isFezDowloadPontosLinhas())
            configuracoesFragment.textUltimoDownload.setText("Você não realizou download dos pontos.");
        else {
            // Shows the stored update date from StaticsUtils. completaNotificacao later writes the
            // current time into the same label.
            configuracoesFragment.textUltimoDownload.setText("Download dos pontos realizado em: " + StaticsUtils.getDataBasePontosAtualizacao(context));
        }
    }

    /**
     * Fills the fragment's own fields, so the fragment and this controller share these view
     * references.
     */
    private void iniciaElementosTela() {
        configuracoesFragment.btnPontosLinhas = configuracoesFragment.viewConfiguracoes.findViewById(R.id.btn_pontos_linhas);
        configuracoesFragment.btnSitPass = configuracoesFragment.viewConfiguracoes.findViewById(R.id.btn_sitpass);
        configuracoesFragment.btnDeslogar = configuracoesFragment.viewConfiguracoes.findViewById(R.id.deslogar);
        configuracoesFragment.textUltimoDownload = configuracoesFragment.viewConfiguracoes.findViewById(R.id.textUltimoDownload);
    }

    private void onClickListeners() {
        // Both buttons check both flags, so only one download of either kind runs at a time. A
        // click during a download opens a dialog about the running one instead. Without Wi-Fi, the
        // user must confirm before the download goes ahead.
        configuracoesFragment.btnPontosLinhas.setOnClickListener(view -> {
            if (!carregandoPontos && !carregandoSitPass) {
                if (wifiAtivado())
                    carregaTodosPontos();
                else
                    montaDialogWifiDesativado(true);
            } else
                montaDialogCarregando();
        });

        configuracoesFragment.btnSitPass.setOnClickListener(view -> {
            if (!carregandoPontos && !carregandoSitPass) {
                if (wifiAtivado())
                    carregaTodosSitPass();
                else
                    montaDialogWifiDesativado(false);
            } else
                montaDialogCarregando();
        });

        configuracoesFragment.btnDeslogar.setOnClickListener(view -> dialogSair());
    }

    public void carregaTodosPontos() {
        // Confirmation is asked only when stops were already downloaded and no update is flagged.
        // A first download or an available update starts at once. If building the dialog throws,
        // the error is logged and no download starts.
        if (((MainActivity) configuracoesFragment.requireActivity()).cadastroBancoServico.isFezDowloadPontosLinhas()
                && !StaticsUtils.isPossuiAtualizacaoPontos(context)) {
            try {
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setIcon(context.getResources().getDrawable(android.R.drawable.ic_dialog_alert));
                alertDialog.setTitle(context.getResources().getString(R.string.atencao));
                alertDialog.setMessage(context.getResources().getString(R.string.aviso_possui_pontos_linhas_baixados));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.sim), (dialog, which) -> iniciaCarregamentoPontos());
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.nao), (dialog, which) -> dialog.dismiss());
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else
            iniciaCarregamentoPontos();
    }

    private void iniciaCarregamentoPontos() {
        // The dialog must exist before the setMessage call below. The flag must be true before
        // criaNotificacao, which picks the points text from it.
        setDialogCarregando(true);
        carregandoPontos = true;
        pontoDao = new PontoDao(context);
        criaNotificacao();
        carregandoDialog.setMessage(context.getString(R.string.realizando_download));
        try {
            PontoRequisicaoServico pontoRequisicaoServico = new PontoRequisicaoServico(context);
            // The success callback receives a reader over the response body, and parsing then
            // moves to a new thread.
            pontoRequisicaoServico.obterTodosPontos(responseReader -> {
                // Parsing and saving run off the main thread. Looper.prepare lets code on this
                // thread use a Looper; loop() then handles the messages already queued and, as
                // quitSafely was called, returns, so the thread ends.
                new Thread(() -> {
                    Looper.prepare();
                    try {
                        JsonReader reader = new JsonReader(responseReader);
                        Gson gson = new Gson();
                        // Parsing comes before deletarTodos, so malformed data throws here and
                        // leaves the stored stops untouched.
                        PontoRequisicaoServico.RespostaPontoProximo resposta = gson.fromJson(responseReader, PontoRequisicaoServico.RespostaPontoProximo.class);
                        pontoDao.deletarTodos();
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Inside lambdas, this still means the controller, so the consumer
                        // receives it and can reach its public setters, its dialog and its
                        // notification methods.
                        new PontoLinhaControle(context, mainHandler).consumePontosLinhas(resposta, this, false);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        mainHandler.post(() -> {
                            setDialogCarregando(false);
                            carregandoPontos = false;
                            mensagemDowloadIndisponivel();
                        });
                    }
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }).start();
            }, volleyError -> {
                setDialogCarregando(false);
                carregandoPontos = false;
                mensagemDowloadIndisponivel();
            });
        } catch (Exception e) {
            e.printStackTrace();
            setDialogCarregando(false);
            carregandoPontos = false;
            mensagemDowloadIndisponivel();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void carregaTodosSitPass() {
        // Sales points are downloaded only when none are stored. Otherwise only a toast is shown,
        // with no confirmation path like the one for stops.
        if (!((MainActivity) configuracoesFragment.requireActivity()).cadastroBancoServico.isFezDowloadPontosVendas()) {
            setDialogCarregando(true);
            // carregandoPontos stays false here, so criaNotificacao shows the sales-point text.
            carregandoSitPass = true;
            carregandoDialog.setMessage(context.getString(R.string.realizando_download));
            criaNotificacao();
            // The same fixed position and radius are sent on every call, whatever the device
            // location.
            GeoPosicao geoPosicao = new GeoPosicao(-16.6821357, -49.2598071);
            SitPassRequisicaoServico sitPassRequisicaoServico = new SitPassRequisicaoServico();
            try {
                sitPassRequisicaoServico.buscaSitPassProximosInputStream(geoPosicao, 100.0F, responseReader -> {
                    new Thread(() -> {
                        Looper.prepare();
                        try {
                            JsonReader reader = new JsonReader(responseReader);
                            Gson gson = new Gson();
                            // Parsed through the JsonReader wrapper. This method deletes nothing
                            // before handing the result to PontosVendaControle.
                            SitPassRequisicaoServico.RespostaServidor respostaServidor = gson.fromJson(reader, SitPassRequisicaoServico.RespostaServidor.class);
                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            new PontosVendaControle(context, mainHandler).consumePontosDeVendas(respostaServidor, this, false);
                        } catch (Exception e) {
                            // The reset is posted to the main thread, as in the stops path.
                            mainHandler.post(() -> {
                                setDialogCarregando(false);
                                carregandoSitPass = false;
                                mensagemDowloadIndisponivel();
                            });
                        }
                    }).start();
                }, volleyError -> {
                    setDialogCarregando(false);
                    carregandoSitPass = false;
                    mensagemDowloadIndisponivel();
                });
            } catch (Exception e) {
                setDialogCarregando(false);
                carregandoSitPass = false;
                mensagemDowloadIndisponivel();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else
            Toast.makeText(context, context.getResources().getString(R.string.aviso_possui_todos_pontos_vendas_baixados), Toast.LENGTH_LONG).show();
    }


    /**
     * Turns the notification into a failure notice first, then shows an alert that cannot be
     * cancelled and closes only through OK.
     */
    private void mensagemDowloadIndisponivel() {
        falhaNotificacao();
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setIcon(context.getResources().getDrawable(android.R.drawable.ic_dialog_alert));
        alertDialog.setTitle(context.getResources().getString(R.string.atencao));
        alertDialog.setMessage(context.getResources().getString(R.string.dowload_indisponivel));
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getResources().getString(android.R.string.ok), (dialog, which) -> {
        });
        alertDialog.show();
    }

    /**
     * baixarPontos picks the download to run anyway without Wi-Fi: true for points and lines,
     * false for sales points. Each entry method re-checks its own conditions.
     */
    private void montaDialogWifiDesativado(boolean baixarPontos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.atencao);
        builder.setMessage(context.getResources().getString(R.string.aviso_wifi_desativado));
        builder.setPositiveButton(context.getResources().getString(R.string.sim), (dialog, which) -> {
            if (baixarPontos)
                carregaTodosPontos();
            else
                carregaTodosSitPass();
        });
        // A null listener just closes the dialog and starts nothing.
        builder.setNegativeButton(context.getResources().getString(android.R.string.cancel), null);
        builder.create().show();
    }

    private void montaDialogCarregando() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.atencao);
        // The running download is named from carregandoPontos. When that flag is false, the
        // running one is the sales-point download, because this dialog opens only while one of the
        // flags is true.
        builder.setMessage(context.getString(R.string.download_em_execucao, (carregandoPontos) ? context.getString(R.string.pontos_e_linhas) : context.getString(R.string.pontos_venda_sitpass)));
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
        });
        // Reopens the progress dialog that the background button hid, since the download itself
        // never stopped.
        builder.setNegativeButton(context.getString(R.string.mostrar_dialog_download), (dialog, which) -> setDialogCarregando(true));
        AlertDialog alertDialog = builder.create();
        if (!alertDialog.isShowing())
            alertDialog.show();
    }

    public void setDialogCarregando(boolean carregando) {
        if (carregando) {
            // Built only once. Its single button dismisses the dialog without touching the
            // download, so the user can keep working while the notification shows progress.
            if (carregandoDialog == null) {
                carregandoDialog = new ProgressDialog(context);
                carregandoDialog.setMessage(context.getResources().getString(R.string.realizando_dowload));
                carregandoDialog.setCancelable(false);
                carregandoDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.continuar_segundo_plano),
                        (dialog, which) -> dialog.dismiss());
                carregandoDialog.show();
            }
            // Covers reuse: a dialog hidden by the background button is shown again. Right after
            // creation it is already showing, so show is not called twice.
            if (!carregandoDialog.isShowing())
                carregandoDialog.show();
        } else {
            // Dismiss errors are logged instead of thrown, so callers go on to clear their flag
            // and show their message.
            try {
                if (carregandoDialog != null && carregandoDialog.isShowing())
                    carregandoDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Marks the user as logged out before opening the login screen, then finishes the host
     * activity.
     */
    private void deslogar() {
        ((MainActivity) getConfiguracoesFragment().requireActivity()).user.setLogado(false);
        Intent intent = new Intent(context, LoginActivity.class);
        // Users whose origin is the string "Google+" get a flag extra. A null or empty origin
        // skips the equals call.
        if (!StringsUtils.isNullOrEmpty(((MainActivity) getConfiguracoesFragment().getActivity()).user.getStrOrigem())
                && ((MainActivity) getConfiguracoesFragment().getActivity()).user.getStrOrigem().equals("Google+")) {
            intent.putExtra("Google+", true);
        }
        context.startActivity(intent);
        configuracoesFragment.getActivity().finish();
    }

    public void dialogSair() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.atencao);
        builder.setMessage(R.string.aviso_sair);
        // Logout happens only on yes. No just closes the dialog.
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> deslogar());
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> {
        });
        AlertDialog alertDialog = builder.create();
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    public void criaNotificacao() {
        mNotifyManager = (NotificationManager) RMTC.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The same channel as the push and alarm notifications; without one nothing shows on API 26+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mNotifyManager.createNotificationChannel(new NotificationChannel("Rmtc", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        // Kept in mBuilder so later progress, completion and failure updates reuse the same icon,
        // colour and tap target.
        mBuilder = new NotificationCompat.Builder(RMTC.getAppContext(), "Rmtc");
        Intent resultIntent = new Intent(configuracoesFragment.getActivity(), MainActivity.class);
        // Tapping the notification opens MainActivity. Recent Android versions require the
        // mutability flag to be stated, and FLAG_IMMUTABLE does that.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(configuracoesFragment.getActivity(), 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentTitle(context.getResources().getString(R.string.realizando_download))
                .setContentText((carregandoPontos) ? context.getResources().getString(R.string.pontos_e_linhas) : context.getResources().getString(R.string.pontos_venda_sitpass))
                .setColor(ContextCompat.getColor(context, R.color.azul_claro_rmtc))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(resultPendingIntent);
        // The bar stays indeterminate until atualizaNotificacao delivers the first percentage.
        mBuilder.setProgress(0, 0, true);
        mNotifyManager.notify(id, mBuilder.build());
    }

    public void atualizaNotificacao(String progresso) {
        // The text may use a comma as decimal separator. After the swap, Float.parseFloat accepts
        // it and the cast drops the fraction, so "42,7" becomes 42.7 and then 42 on a 0 to 100
        // scale. Text that is still not numeric throws NumberFormatException to the caller.
        progresso = progresso.replace(",", ".");
        mBuilder.setProgress(100, (int) Float.parseFloat(progresso), false);
        mNotifyManager.notify(id, mBuilder.build());
    }

    public void completaNotificacao() {
        // A maximum of 0 with indeterminate false removes the progress bar and leaves only the
        // completion text.
        mBuilder.setContentText(context.getResources().getString(R.string.download_completo))
                .setProgress(0, 0, false);
        mNotifyManager.notify(id, mBuilder.build());
        // The label gets the current time, formatted by StaticsUtils. This method does not store
        // it.
        Calendar xDataHora = Calendar.getInstance();
        xDataHora.setTime(new Date());
        configuracoesFragment.textUltimoDownload.setText("Download dos pontos realizado em: " + StaticsUtils.calendarToString(xDataHora));
    }

    private void falhaNotificacao() {
        // mBuilder is null if the failure happens before criaNotificacao ran, for example when the
        // progress dialog throws. The catch logs that case, so the failure alert is still shown.
        try {
            mBuilder.setContentTitle(context.getResources().getString(R.string.falha_dowload));
            mBuilder.setContentText(context.getResources().getString(R.string.dowload_indisponivel))
                    .setProgress(0, 0, false);
            mNotifyManager.notify(id, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Writes the static flag, so the change is seen by every instance, including the one the
     * consumer controllers received.
     */
    public void setCarregandoPontos(boolean carregandoPontos) {
        ConfiguracoesControler.carregandoPontos = carregandoPontos;
    }

    public void setCarregandoSitPass(boolean carregandoSitPass) {
        ConfiguracoesControler.carregandoSitPass = carregandoSitPass;
    }

    /**
     * Returns the lazily built dialog, which is null until setDialogCarregando(true) has run.
     */
    public ProgressDialog getCarregandoDialog() {
        return carregandoDialog;
    }

    public ConfiguracoesFragment getConfiguracoesFragment() {
        return configuracoesFragment;
    }

    /**
     * Reports only whether the Wi-Fi network is connected. Any other connection counts as not
     * connected here, which leads to the confirmation dialog.
     */
    protected boolean wifiAtivado() {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
    }
}
