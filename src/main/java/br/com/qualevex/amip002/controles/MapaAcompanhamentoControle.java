/*
 * Runs a bus-tracking screen. When initController gets a saved state with a stop and a bus, it
 * fills the screen's views and polls the tracking service every 30 seconds. Each response updates
 * the stop and bus markers on a map, the predicted arrival in minutes and a countdown to the next
 * poll. The user can choose how many minutes before arrival to be warned. That choice becomes a
 * one-shot broadcast alarm, rescheduled on each new prediction. In accessibility mode the map is
 * hidden, a repeating alarm brings MainActivity forward, and a minute timer alternates spoken
 * predictions with beeps. A prediction of zero or less, or onDestroy, stops the timers.
 */
package br.com.qualevex.amip002.controles;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.activities.fragment_activity.MapaAcompanhamentoFragment;
import br.com.qualevex.amip002.adapter.LinhasViewHolder;
import br.com.qualevex.amip002.adapter.RecyclerViewAdapter;
import br.com.qualevex.amip002.broadcast.MeAlertarBroadcastReceiver;
import br.com.qualevex.amip002.modelos.InformacaoLinha;
import br.com.qualevex.amip002.modelos.Linha;
import br.com.qualevex.amip002.modelos.Onibus;
import br.com.qualevex.amip002.modelos.PontoOnibus;
import br.com.qualevex.amip002.servicos.rmtc.PontoOnibusRequisicaoServico;
import br.com.qualevex.amip002.sql.dao.LinhaDao;
import br.com.qualevex.amip002.sql.dao.PontoDao;
import br.com.qualevex.amip002.util.Constantes;
import br.com.qualevex.amip002.util.PermissoesUtil;
import br.com.qualevex.amip002.util.StaticsUtils;
import br.com.qualevex.amip002.util.StringsUtils;
import br.com.cyderio.framework.models.GeoPosicao;
import br.com.cyderio.framework.utils.AccessibilityUtil;

import com.android.volley.Response;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered with the map fragment in initController, so onMapReady arrives asynchronously and may
 * come before or after the first poll response. The timer callbacks, the response listener and the
 * click listeners all read and write the fields below on the UI thread.
 */
public class MapaAcompanhamentoControle implements OnMapReadyCallback {
    private Context context;
    private MapaAcompanhamentoFragment mapaAcompanhamentoFragment;
    private GoogleMap googleMap;
    /**
     * The stop marker is created once and kept. The bus marker is removed and re-added on each
     * response.
     */
    private Marker markerPonto;
    private Marker markerOnibus;
    /**
     * Loaded from PontoDao while restoring state. Each positive response places the stop marker
     * here.
     */
    private GeoPosicao geoPontoOnibus;
    private AccessibilityManager accessibilityManager;

    /**
     * The camera is fitted to both markers automatically only on the first stop-marker placement.
     * After that, framing happens only from the drawer and location-button listeners.
     */
    private boolean primeiraVez = true;

    /**
     * Both IDs must be non-null for a poll tick to send a request. onDestroy nulls them, so a tick
     * already queued sends nothing.
     */
    private Integer pontoOnibusAcompanhamento = null;
    private Integer idOnibusAcompanhamento = null;
    private PontoOnibusRequisicaoServico pontoOnibusRequisicaoServico = new PontoOnibusRequisicaoServico();

    private AlertDialog dialog;
    private AlertDialog dialogAviso;

    private Timer timerOnibus;
    private Timer timerBeep;
    private Timer timerCronometro;

    private SeekBar tempoEspera;
    private Button okTempoEspera;
    private Button cancelarAlerta;
    /**
     * Upper bound for the alert seek bar. It is seeded from the saved bundle, then follows each
     * prediction of at least valorMinEspera minutes.
     */
    private int valorMaxEspera;
    /**
     * Offset of the seek bar: seek value 0 means 5 minutes. With valorMaxEspera 12 the bar runs 0
     * to 7, i.e. 5 to 12 minutes.
     */
    private final int valorMinEspera = 5;
    private Calendar calendario = Calendar.getInstance();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
    /**
     * Formats the wall-clock time of the latest response for the "updated at" label.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

    /**
     * Request code shared by adicionarAlarme and removerAlarme, so the PendingIntent built for
     * cancelling matches the one that was scheduled.
     */
    private final int idAlarme = 190;
    /**
     * Latest non-null response. The alert dialog takes the line number from it when scheduling the
     * alarm.
     */
    private Onibus onibusReq;
    /**
     * Non-null only after adicionarAlarme has scheduled an alert. removerAlarme rebuilds the
     * PendingIntent from it and then clears it.
     */
    private Intent intentAlarme;
    /**
     * Repeating wake-up PendingIntent, created only in accessibility mode and cancelled by
     * stopAllTimers.
     */
    private PendingIntent intentDespertar;
    private ArrayList<InformacaoLinha> listLinhas = new ArrayList<>();
    /**
     * The adapter is built over listLinhas itself, so adding to that list and calling
     * notifyDataSetChanged refreshes the grid.
     */
    private RecyclerViewAdapter<InformacaoLinha> adapterLinhas = new RecyclerViewAdapter<>(LinhasViewHolder.class, listLinhas);

    /**
     * Reset by stopAllTimers and after restoring state, so the next positive response starts a new
     * beep timer.
     */
    private boolean bBeepHabilitado = false; // Apenas habilitará uma vez, na primeira requisição
    /**
     * Stays 0 until a response carries a parsable prediction. The alert picker opens only while
     * this exceeds valorMinEspera.
     */
    private int iPrevisaoChegada = 0; // Variavel para compara se a previsao é maior ou menor que 5
    private int tempoBusao;
    /**
     * Minutes before arrival at which to alert. 0 means no alert is chosen, and then responses do
     * not reschedule the alarm.
     */
    private int tempoAlertar;
    /**
     * Seconds shown until the next poll. Each poll tick sets it back to 30 and the countdown timer
     * decrements it once per second.
     */
    private int iTempoRestanteAtualizacao = 30;
    /**
     * Position in the accessibility cycle: a spoken prediction when the value is a multiple of 5,
     * a beep otherwise.
     */
    private int interacoes = 0;
    /**
     * Last prediction, used to decide whether to announce a change. 0 means no prediction has been
     * seen yet.
     */
    private int previsaoAnterior;

    /**
     * Request code of the activity PendingIntent used for the accessibility wake-up alarm.
     */
    private static final int REQUEST_CODE = 0;

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;

        if (this.googleMap != null) {
            // Turning on the location layer without the location permission throws a
            // SecurityException, so it is enabled only when the permission is held.
            if (PermissoesUtil.isPossuiPermissaoLocalizacao(this.context)) {
                this.googleMap.setMyLocationEnabled(true);
                this.googleMap.getUiSettings().setMapToolbarEnabled(false);
            }
            // The drawer, handle, location-button and alert listeners need no location permission.
            this.listeners();
        }
    }

    /**
     * Clears the chosen alert minutes, so later responses stop rescheduling it, and cancels any
     * pending alert alarm. It does not touch the countdown timer.
     */
    private void paraCronometro() {
        tempoAlertar = 0;
        removerAlarme();
    }

    /**
     * Cancels each running timer and nulls its field, so later null checks and restarts see a
     * clean state.
     */
    private void stopAllTimers() {

        if (timerOnibus != null) {
            timerOnibus.cancel();
            // purge drops the cancelled tasks from the timer's queue right away.
            timerOnibus.purge();
            timerOnibus = null;
        }

        if (timerBeep != null) {
            timerBeep.cancel();
            timerBeep.purge();
            timerBeep = null;
        }

        if (timerCronometro != null) {
            timerCronometro.cancel();
            timerCronometro.purge();
            timerCronometro = null;
        }

        // The accessibility wake-up alarm has nothing left to bring forward once tracking stops.
        if (intentDespertar != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(intentDespertar);
        }

        // Lets a later tracking session start the beep timer again, with the countdown starting at
        // 30.
        bBeepHabilitado = false;
        iTempoRestanteAtualizacao = 30;
    }

    /**
     * Schedules the alert broadcast tempoAviso minutes from now plus 2 seconds, carrying the line,
     * the stop and the chosen minutes as extras. For example, a prediction of 15 with an alert 5
     * minutes before gives tempoAviso 10, so the alarm fires 602000 ms from now.
     */
    private void adicionarAlarme(int tempoAviso, String minutos, String linha) {

        // A negative gap, meaning the alert moment has already passed, is clamped to 0.
        int timerBusao = Math.max(tempoAviso, 0);

        // At 0 the alert choice is cleared and the label reset. The alarm below is still
        // scheduled, 2 seconds out.
        if (timerBusao == 0) {
            mapaAcompanhamentoFragment.txtSelecionarAlerta.setText(mapaAcompanhamentoFragment.getResources().getText(R.string.selecionar_alerta));
            paraCronometro();
        }

        // Cancels the previous alert first, so at most one alert alarm stays pending as
        // predictions change.
        this.removerAlarme();

        int segundoMinuto = 60000;
        int tempoTolerancia = (timerBusao * segundoMinuto);

        Intent intent = new Intent(this.context, MeAlertarBroadcastReceiver.class);

        intent.putExtra("Linha", linha);

        // The stop extra is added only when a stop is being tracked.
        if (this.pontoOnibusAcompanhamento != null) {
            intent.putExtra("Ponto", this.pontoOnibusAcompanhamento.toString());
        }

        intent.putExtra("Tempo Real", minutos);
        this.intentAlarme = intent;

        // From Android 12 every PendingIntent must declare its mutability. FLAG_UPDATE_CURRENT
        // makes an existing matching PendingIntent take the new extras.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, this.idAlarme, intent, flag);
        Calendar agora = Calendar.getInstance();

        // Wall-clock alarm: the trigger time is the current time in milliseconds plus the
        // tolerance and a 2-second margin.
        AlarmManager alarme = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device, so the alert is not held back while the phone sleeps.
        alarme.set(AlarmManager.RTC_WAKEUP, agora.getTimeInMillis() + tempoTolerancia + 2000, pendingIntent);
    }

    /**
     * Cancels by rebuilding a PendingIntent with the same request code and intent. AlarmManager
     * matches on the intent's component and action, not on its extras.
     */
    private void removerAlarme() {
        if (this.intentAlarme != null) {
            int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, this.idAlarme, this.intentAlarme, flag);
            AlarmManager alarme = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
            alarme.cancel(pendingIntent);
        }

        // Nulled even when nothing was scheduled, so the field means "an alert is pending" only
        // after adicionarAlarme.
        this.intentAlarme = null;
    }

    /**
     * Looks up the fragment's views from viewMap and stores them in the fragment's fields. Every
     * other method here reads those fields, so this must run before any of them.
     */
    private void elementosTela() {
        mapaAcompanhamentoFragment.pontoOnibus = mapaAcompanhamentoFragment.viewMap.findViewById(R.id.ponto_onibus_acompanha_fechado);
        mapaAcompanhamentoFragment.endPonto = mapaAcompanhamentoFragment.viewMap.findViewById(R.id.end_ponto_acompanha_fechado);
        mapaAcompanhamentoFragment.linhaAcompanha = mapaAcompanhamentoFragment.viewMap.findViewById(R.id.linha_acompanha_fechado);
        mapaAcompanhamentoFragment.descricaoLinhaAcompanha = mapaAcompanhamentoFragment.viewMap.findViewById(R.id.descricao_linha_acompanha_fechado);
        mapaAcompanhamentoFragment.horaAtualizacao = mapaAcompanhamentoFragment.viewMap.findViewById(R.id.hora_atualizacao_fechado);
        mapaAcompanhamentoFragment.tempoRestante = mapaAcompanhamentoFragment.viewMap.findViewById(R.id.tempo_restante_fechado);
        mapaAcompanhamentoFragment.txtSelecionarAlerta = mapaAcompanhamentoFragment.viewMap.findViewById(R.id.txt_selecionar_alerta);
        mapaAcompanhamentoFragment.relativeHandler = mapaAcompanhamentoFragment.viewMap.findViewById(R.id.handle_fechado);
        mapaAcompanhamentoFragment.slidingDrawerRmtc = mapaAcompanhamentoFragment.viewMap.findViewById(R.id.drawer_top);
        mapaAcompanhamentoFragment.relativeCarregando = mapaAcompanhamentoFragment.viewMap.findViewById(R.id.relative_carregando);
        mapaAcompanhamentoFragment.relativeLayoutAcomp = mapaAcompanhamentoFragment.viewMap.findViewById(R.id.relative_maps_acom);

        mapaAcompanhamentoFragment.lay_accessibilidade = mapaAcompanhamentoFragment.viewMap.findViewById(R.id.rel_acessibilidade);
        mapaAcompanhamentoFragment.llSelecionarAlerta = mapaAcompanhamentoFragment.viewMap.findViewById(R.id.ll_selecionar_alerta);
        mapaAcompanhamentoFragment.recyclerOutrasLinhas = mapaAcompanhamentoFragment.viewMap.findViewById(R.id.recycler_outras_linhas);
        mapaAcompanhamentoFragment.titleOutrasLinhas = mapaAcompanhamentoFragment.viewMap.findViewById(R.id.title_outras_linhas);
        mapaAcompanhamentoFragment.txtProximaAtualizacao = mapaAcompanhamentoFragment.viewMap.findViewById(R.id.tempo_proxima_atualizacao);

        // Other lines are shown as a four-column vertical grid.
        mapaAcompanhamentoFragment.recyclerOutrasLinhas.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mapaAcompanhamentoFragment.recyclerOutrasLinhas.setAdapter(adapterLinhas);
    }

    /**
     * Keeps the dialog in a field because the OK button's lambda dismisses it through that field.
     */
    private void exibeDialogAviso(String menssagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mapaAcompanhamentoFragment.getActivity());
        builder.setTitle(mapaAcompanhamentoFragment.getActivity().getResources().getString(R.string.atencao));
        builder.setMessage(menssagem);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            dialogAviso.dismiss();
        });
        // Replaces any earlier warning dialog reference. Only the latest one is dismissed by its
        // OK button.
        dialogAviso = builder.create();
        dialogAviso.show();
    }

    /**
     * Fits the camera to both markers with 70 dp padding. It does nothing until both markers
     * exist, which never happens in accessibility mode because markers are not drawn there.
     */
    private void centralizaMarkes() {
        if (markerOnibus != null && markerPonto != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(markerOnibus.getPosition());
            builder.include(markerPonto.getPosition());
            LatLngBounds bounds = builder.build();
            int padding = StaticsUtils.convertDpToPixels(70, this.context);
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            googleMap.moveCamera(cu);
            googleMap.animateCamera(cu);
        }
    }

    /**
     * Configura o marker do ponto desejado
     * <p>
     * Somente adiciona uma vez, nas chamadas seguintes apenas
     * exibe o mesmo marker
     */
    private void setaMarkerPontoOnibus(GeoPosicao geoPosicao) {
        // The stop never moves, so later calls reuse the existing marker and only the first call
        // can trigger framing.
        LatLng latLng = new LatLng(geoPosicao.getLatitude(), geoPosicao.getLongitude());
        if (this.markerPonto == null) {
            this.markerPonto = this.googleMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker))
                    .visible(true)
                    .position(latLng));
        }
        // Frames the camera only on the first call. The bus marker was added just before this
        // call, so both markers exist.
        if (primeiraVez) {
            primeiraVez = false;
            centralizaMarkes();
        }
    }

    /**
     * Atualiza o marker do ônibus
     * <p>
     * Se houver marker anterior ele removerá o mesmo e inserirá o marker
     * com a nova atualização
     */
    private void atualizaMarkerOnibus(GeoPosicao geoPosicao, String numeroOnibus) {
        // Removing the old marker before adding the new one keeps exactly one bus marker on the
        // map.
        if (this.markerOnibus != null) {
            this.markerOnibus.remove();
        }
        LatLng latLng = new LatLng(geoPosicao.getLatitude(), geoPosicao.getLongitude());
        this.markerOnibus = this.googleMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_onibus))
                .visible(true)
                .title(numeroOnibus)
                .position(latLng));
    }

    /**
     * Inicialização do controlle
     * - recuperação de objetos
     */
    public void initController(Context context, MapaAcompanhamentoFragment _mapaAcompanhamentoFragment, Bundle savedInstanceState) {
        // Order matters: the map is requested asynchronously, views are bound, the drawer is
        // opened, accessibility mode is set up, and only then is the saved state restored and
        // polling started.
        this.context = context;
        this.mapaAcompanhamentoFragment = _mapaAcompanhamentoFragment;

        SupportMapFragment mapFragment = (SupportMapFragment) mapaAcompanhamentoFragment.getChildFragmentManager()
                .findFragmentById(R.id.mapa_acompanhamento);
        // onMapReady fires later and installs the listeners, so the drawer and alert button are
        // inert until then.
        mapFragment.getMapAsync(this);

        elementosTela();
        mapaAcompanhamentoFragment.slidingDrawerRmtc.animateOpen();

        // In accessibility mode the map is hidden and the drawer shown. A repeating wake-up alarm
        // brings MainActivity back to the front until the bus arrives or the screen closes
        // (stopAllTimers).
        if (AccessibilityUtil.isAccessibilityActive(mapaAcompanhamentoFragment.getContext())) {
            mapaAcompanhamentoFragment.slidingDrawerRmtc.setVisibility(View.VISIBLE);
            mapaAcompanhamentoFragment.relativeHandler.setVisibility(View.GONE);
            mapaAcompanhamentoFragment.relativeLayoutAcomp.setVisibility(View.GONE);

            mapaAcompanhamentoFragment.verificaAcessibilidade();
            // The accessibility manager is obtained only in accessibility mode, so the field stays
            // null otherwise.
            accessibilityManager = (AccessibilityManager) this.context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            
            Intent intent = new Intent(mapaAcompanhamentoFragment.getActivity(), MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            // REORDER_TO_FRONT brings an existing MainActivity instance forward instead of
            // stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            // FLAG_IMMUTABLE is accepted on every API level the flag exists on, and the intent
            // needs no changes later.
            PendingIntent pendingIntent = PendingIntent.getActivity(mapaAcompanhamentoFragment.getActivity(), REQUEST_CODE, intent,  PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarm = (AlarmManager) mapaAcompanhamentoFragment.getActivity().getSystemService(mapaAcompanhamentoFragment.getActivity().ALARM_SERVICE);
            // Elapsed-realtime alarm: the first trigger is 15 s from now, then every 15 s, and it
            // wakes the device.
            alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+15000, 15000, pendingIntent);
            intentDespertar = pendingIntent;
        }

        // Any exception during restoration is printed and polling is never started. Examples: no
        // stop record for the ID, or a null "LINHAS" list.
        try {
            if (savedInstanceState != null) {
                // Tracking starts only when both the stop and the bus ID are in the bundle.
                // Otherwise the screen shows the drawer with no data.
                if (savedInstanceState.containsKey("ponto_onibus") && savedInstanceState.containsKey("id_onibus")) {
                    pontoOnibusAcompanhamento = savedInstanceState.getInt("ponto_onibus");
                    PontoDao pontoDao = new PontoDao(context);
                    PontoOnibus pontoOnibus = pontoDao.recuperarPorID(pontoOnibusAcompanhamento);
                    mapaAcompanhamentoFragment.pontoOnibus.setText(String.format("Ponto %s", Integer.toString(pontoOnibus.getId())));
                    mapaAcompanhamentoFragment.endPonto.setText(pontoOnibus.getStrEndereco());
                    geoPontoOnibus = pontoOnibus.getGeoPosicao();
                    idOnibusAcompanhamento = savedInstanceState.getInt("id_onibus");

                    // The initial prediction from the previous screen seeds both the seek-bar
                    // bound and the minutes label, for example "07" for 7.
                    valorMaxEspera = savedInstanceState.getInt(Constantes.PROXIMO_ONIBUS);
                    mapaAcompanhamentoFragment.tempoRestante.setText(String.format("%02d", valorMaxEspera));
                    String idOnibus = savedInstanceState.getString(Constantes.NUMERO_LINHA);

                    // linhas carregadas a partir da tela anterior
                    if (savedInstanceState.containsKey("LINHAS")) {
                        // requireNonNull turns a missing list into an exception that the outer
                        // catch handles.
                        ArrayList<InformacaoLinha> listaEncaminhada = Objects.requireNonNull(savedInstanceState.getParcelableArrayList("LINHAS"));
                        ArrayList<InformacaoLinha> listaOutrasLinhas = new ArrayList<>();
                        // Drops the tracked line by comparing its text case-insensitively with the
                        // unpadded line number. The remaining lines fill the "other lines" grid.
                        for (InformacaoLinha l : listaEncaminhada) if (!String.valueOf(l.getLinha()).equalsIgnoreCase(idOnibus)) listaOutrasLinhas.add(l);
                        // With no other lines left, the grid and its title are hidden instead of
                        // being shown empty.
                        if (listaOutrasLinhas.size() > 0) {
                            listLinhas.addAll(listaOutrasLinhas);
                            adapterLinhas.notifyDataSetChanged();
                        }
                        else {
                            mapaAcompanhamentoFragment.recyclerOutrasLinhas.setVisibility(View.GONE);
                            mapaAcompanhamentoFragment.titleOutrasLinhas.setVisibility(View.GONE);
                        }
                    }

                    // recuperação do itinerario direto do banco de dados
                    try {
                        LinhaDao linhaDao = new LinhaDao(context);
                        // parseInt throws on a non-numeric line. The local catch keeps restoration
                        // going, and the first response fills the line labels instead.
                        Linha linha = linhaDao.recuperarPorID(Integer.parseInt(idOnibus));
                        if (linha != null && !StringsUtils.isNullOrEmpty(linha.getItinerario())) {
                            // Left-pads the line number to three digits for the label only, so "7"
                            // becomes "007".
                            while (idOnibus.length() < 3) {
                                idOnibus = "0" + idOnibus;
                            }
                            mapaAcompanhamentoFragment.linhaAcompanha.setText(String.format("%s%s%s", context.getResources().getString(R.string.linha), " ", idOnibus));
                            mapaAcompanhamentoFragment.descricaoLinhaAcompanha.setText(linha.getItinerario());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The loading overlay stays until a positive prediction hides it, or until a
                    // null response changes its text.
                    final TextView geoTextView = mapaAcompanhamentoFragment.relativeCarregando.findViewById(R.id.txt_carregando);
                    geoTextView.setText(context.getResources().getString(R.string.carregando));
                    mapaAcompanhamentoFragment.relativeCarregando.setVisibility(View.VISIBLE);
                    // The first poll runs 100 ms after this call, on the UI thread, so the reset
                    // below happens before it.
                    initAcompanhaOnibus();

                    bBeepHabilitado = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Método principal que executa as previsões do ônibus, com timer de 30 segundos
     */
    private void initAcompanhaOnibus() {
        // fará a requisição ao serviço REST dos ônibus
        Timer timer = new Timer();
        // Runs 100 ms after scheduling, then every 30 s. Each tick hops to the UI thread, which
        // requires the context to be a MainActivity.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((MainActivity) context).runOnUiThread(() -> {
                    if (idOnibusAcompanhamento != null && pontoOnibusAcompanhamento != null) {
                        pontoOnibusRequisicaoServico.acompanhaOnibus(pontoOnibusAcompanhamento, idOnibusAcompanhamento, sucessoBuscaPosicaoOnibus());
                    }

                    // The reset makes the next beep-timer tick a spoken prediction.
                    if (iPrevisaoChegada <= 5) interacoes = 0; // reseta interacoes quando previsão for menor ou igual a 5

                    // Restarting the countdown on each poll keeps it aligned with the 30-second
                    // request cycle.
                    iTempoRestanteAtualizacao = 30;
                    if (timerCronometro != null) {
                        timerCronometro.cancel();
                        timerCronometro.purge();
                        timerCronometro = null;
                    }
                    initCronometro();
                    Log.d("ADPM", "Previsão solicitada!");
                });
            }
        }, 100, 30_000);
        // Stored so stopAllTimers can cancel polling when the bus arrives or the screen closes.
        timerOnibus = timer;
        Log.d("ADPM", "initAcompanhaOnibus executado!");
    }

    private void initCronometro() {
        // contagem regressiva até a próxima atualização
        Timer timer = new Timer();
        // Ticks every second on the UI thread, showing the remaining seconds and then decrementing
        // them.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((MainActivity) context).runOnUiThread(() -> {
                    // Once the count drops below 0 the label keeps its last text until the next
                    // poll resets the count to 30.
                    if (iTempoRestanteAtualizacao < 0) return;
                    String proximaAtualizacao = String.format(context.getResources().getString(R.string.tempo_ate_proxima_atualizacao), iTempoRestanteAtualizacao);
                    mapaAcompanhamentoFragment.txtProximaAtualizacao.setText(proximaAtualizacao);
                    iTempoRestanteAtualizacao--;
                });
            }
        }, 100, 1000);
        this.timerCronometro = timer;
    }

    /**
     * The IDs are nulled before the timers are cancelled, so a tick already posted to the UI
     * thread sends no request.
     */
    public void onDestroy() {
        idOnibusAcompanhamento = null;
        pontoOnibusAcompanhamento = null;
        stopAllTimers();
        Log.d("ADPM", "onDestroy invocado!");
    }

    private void listeners() {
        mapaAcompanhamentoFragment.slidingDrawerRmtc.setOnDrawerOpenListener(() -> {
            // Top map padding is 290 dp while the drawer is open and 40 dp when it is closed, so
            // framed markers are not hidden under it.
            googleMap.setPadding(0, StaticsUtils.convertDpToPixels(290, this.context), 0, 0);
            centralizaMarkes();
        });

        mapaAcompanhamentoFragment.slidingDrawerRmtc.setOnDrawerCloseListener(() -> {
            googleMap.setPadding(0, StaticsUtils.convertDpToPixels(40, this.context), 0, 0);
            centralizaMarkes();
        });

        // Tapping the handle toggles the drawer. Opening or closing it then runs the listeners
        // above and reframes the markers.
        mapaAcompanhamentoFragment.relativeHandler.setOnClickListener((view) -> {
            if (mapaAcompanhamentoFragment.slidingDrawerRmtc.isOpened()) {
                mapaAcompanhamentoFragment.slidingDrawerRmtc.close();
            } else {
                mapaAcompanhamentoFragment.slidingDrawerRmtc.open();
            }
        });

        // Returning true consumes the click, so the map does not jump to the user's location. It
        // frames the bus and the stop instead.
        this.googleMap.setOnMyLocationButtonClickListener(() -> {
            centralizaMarkes();
            return true;
        });

        mapaAcompanhamentoFragment.llSelecionarAlerta.setOnClickListener((view) -> {
            // The picker opens only while the arrival is more than 5 minutes away. Otherwise the
            // click does nothing.
            if(iPrevisaoChegada > valorMinEspera) {
                LayoutInflater inflater = mapaAcompanhamentoFragment.getActivity().getLayoutInflater();
                AlertDialog.Builder builder = new AlertDialog.Builder(mapaAcompanhamentoFragment.getActivity());
                View v = inflater.inflate(R.layout.escolher_tempo_alerta, null);
                // Passa o layout para o AlertDialog
                builder.setView(v);

                tempoEspera = v.findViewById(R.id.tempo_espera);
                // The fragment is the seek-bar listener and keeps the chosen position in
                // valorEscolhido, which the buttons below read.
                tempoEspera.setOnSeekBarChangeListener(mapaAcompanhamentoFragment);
                okTempoEspera = v.findViewById(R.id.ok_tempo_espera);
                cancelarAlerta = v.findViewById(R.id.cancelar_alerta);

                mapaAcompanhamentoFragment.valorMinEspera = v.findViewById(R.id.valor_min_espera);
                // The label shows the seek position plus 5 as minutes before arrival, for example
                // 5 when the bar is at 0.
                mapaAcompanhamentoFragment.valorMinEspera.setText(
                        String.format("%s%s%s%s%s%s%s",
                                mapaAcompanhamentoFragment.getActivity().getResources().getString(R.string.avisar_em),
                                " ", " ",
                                String.valueOf(mapaAcompanhamentoFragment.valorEscolhido + valorMinEspera),
                                " ", context.getResources().getString(R.string.minutos),
                                mapaAcompanhamentoFragment.getActivity().getResources().getString(R.string.do_ponto)));
                // The seek bar range is set only when valorMaxEspera is at least 5. Otherwise the
                // alert is cleared and a minimum-time warning is shown.
                if (valorMaxEspera >= valorMinEspera) {
                    tempoEspera.setMax(valorMaxEspera - valorMinEspera);
                    okTempoEspera.setOnClickListener((botaoOk) -> {
                        // For any seek value other than 1, the chosen minutes are compared with
                        // the prediction before scheduling. With seek value 1 (6 minutes) the
                        // alert is set without that comparison.
                        if (mapaAcompanhamentoFragment.valorEscolhido != 1) {
                            tempoAlertar = mapaAcompanhamentoFragment.valorEscolhido + valorMinEspera;
                            // An alert at or beyond the predicted arrival shows a warning and
                            // keeps the picker open. With a prediction of 10, choosing 10 warns,
                            // while choosing 8 schedules the alarm 2 minutes out.
                            if (tempoAlertar >= iPrevisaoChegada) {
                                exibeDialogAviso(context.getResources().getString(R.string.aviso_tempo_menor));
                            } else {
                                mapaAcompanhamentoFragment.txtSelecionarAlerta.setText(String.format("Me alertar %s minutos antes", tempoAlertar));
                                dialog.dismiss();
                                if (onibusReq != null) {
                                    // Minutes from now until the alert moment: the prediction
                                    // minus the lead time.
                                    int tempoQueFalta = iPrevisaoChegada - tempoAlertar;
                                    adicionarAlarme(tempoQueFalta, String.valueOf(tempoAlertar), onibusReq.getLinha().getLinhaNumero());
                                }
                            }
                        } else {
                            tempoAlertar = mapaAcompanhamentoFragment.valorEscolhido + valorMinEspera;
                            mapaAcompanhamentoFragment.txtSelecionarAlerta.setText(String.format("Me alertar %s minutos antes", tempoAlertar));
                            dialog.dismiss();
                            if (onibusReq != null) {
                                int tempoQueFalta = iPrevisaoChegada - tempoAlertar;
                                adicionarAlarme(tempoQueFalta, String.valueOf(tempoAlertar), onibusReq.getLinha().getLinhaNumero());
                            }
                        }

                    });

                    // Clears the alert choice and cancels its alarm, then closes the picker if it
                    // is still showing.
                    cancelarAlerta.setOnClickListener(botaoCancelar -> {
                        mapaAcompanhamentoFragment.txtSelecionarAlerta.setText(mapaAcompanhamentoFragment.getResources().getText(R.string.selecionar_alerta));
                        paraCronometro();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    });

                    // Stored in a field so the OK and cancel lambdas, created before it, can
                    // dismiss it.
                    dialog = builder.create();
                    dialog.show();
                } else {
                    paraCronometro();
                    mapaAcompanhamentoFragment.txtSelecionarAlerta.setText(mapaAcompanhamentoFragment.getResources().getText(R.string.selecionar_alerta));
                    exibeDialogAviso(context.getResources().getString(R.string.aviso_tempo_minimo));
                }
            }
        });
    }

    private void initBeep() {
        Timer timer = new Timer();

        // First tick 1 s after scheduling, then every minute. Each tick does nothing unless
        // accessibility is active.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((MainActivity) context).runOnUiThread(() -> {

                    if (!AccessibilityUtil.isAccessibilityActive(mapaAcompanhamentoFragment.getContext())) {
                        return;
                    }

                    // From interacoes 0 the ticks give one announcement, then four beeps at 1 to
                    // 4, an announcement at 5, and the count wraps to 1. That yields one
                    // announcement per five minutes.
                    if (interacoes % 5 == 0) {

                        // The singular wording is used for predictions of 1 minute or less.
                        String previsao = (iPrevisaoChegada > 1) ?
                                "O seu ônibus chegará em aproximadamente " + iPrevisaoChegada + " minutos" :
                                "O seu ônibus chegará em aproximadamente " + iPrevisaoChegada + " minuto";
                        AccessibilityUtil.showMenAccessibilty(mapaAcompanhamentoFragment.getContext(), previsao);

                        Log.d("ADPM", "Talkback - Previsão informada!");
                    } else {
                        // Gera o som do beep
                        ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ACCESSIBILITY, ToneGenerator.MAX_VOLUME);
                        // Plays the pip tone for 1000 ms at MAX_VOLUME, the top of ToneGenerator's
                        // 0–100 range. The generator is released once the tone has played.
                        toneG.startTone(ToneGenerator.TONE_CDMA_PIP, 1000);
                        new Handler(Looper.getMainLooper()).postDelayed(toneG::release, 1000);

                        Log.d("ADPM", "Talkback - Beep executado!");
                    }

                    // Wraps to 1 rather than 0, so the next announcement comes after four beeps,
                    // at the next 5.
                    if (interacoes == 5) interacoes = 1;
                    else interacoes++;
                });
            }
        }, 1000, 60_000);
        this.timerBeep = timer;
        Log.d("ADPM", "initBeep executado!");
    }

    private void mostraDialogOnibusChegou() {
        try {
            // With accessibility on, the arrival is only spoken. Otherwise the map, alert and
            // dialog are updated.
            if (AccessibilityUtil.isAccessibilityActive(mapaAcompanhamentoFragment.getContext())) {
                String mensagem = context.getResources().getString(R.string.atencao) + ". " + context.getResources().getString(R.string.aviso_onibus_chegou);
                AccessibilityUtil.showMenAccessibilty(mapaAcompanhamentoFragment.getContext(), mensagem);
            } else {
                // Puts the bus marker on the stop's position, with no title, to show the bus has
                // arrived.
                if (markerPonto.getPosition() != null) {
                    atualizaMarkerOnibus(new GeoPosicao(
                            markerPonto.getPosition().latitude,
                            markerPonto.getPosition().longitude), null);
                }

                // The alert choice is cleared and its alarm cancelled, and the picker is hidden,
                // since there is nothing left to wait for.
                mapaAcompanhamentoFragment.txtSelecionarAlerta.setText(mapaAcompanhamentoFragment.getResources().getText(R.string.selecionar_alerta));
                paraCronometro();
                mapaAcompanhamentoFragment.llSelecionarAlerta.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(mapaAcompanhamentoFragment.getActivity());
                builder.setTitle(context.getResources().getString(R.string.atencao));
                builder.setMessage(context.getResources().getString(R.string.aviso_onibus_chegou));
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                });
                AlertDialog alerta = builder.create();
                alerta.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Bloco de requisição da API
    private Response.Listener<Onibus> sucessoBuscaPosicaoOnibus() {
        // Builds a new Volley listener for each poll. Volley delivers it on the main thread, so it
        // may update views directly.
        return onibus -> {
            try {
                // A null response keeps the previous prediction and shows the slow-connection text
                // on the loading overlay.
                if (onibus != null) {
                    onibusReq = onibus;
                    Log.d("ADPM", "Previsão recebida!");
                    Calendar calendar = Calendar.getInstance();
                    mapaAcompanhamentoFragment.horaAtualizacao.setVisibility(View.VISIBLE);
                    // Shows the wall-clock time of this response as HH:mm.
                    mapaAcompanhamentoFragment.horaAtualizacao.setText(String.format(context.getResources().getString(R.string.previsao_atualizada_as), simpleDateFormat.format(calendar.getTime())));
                    mapaAcompanhamentoFragment.linhaAcompanha.setText(String.format("%s%s%s", context.getResources().getString(R.string.linha), " ", onibus.getLinha().getLinhaNumero()));
                    mapaAcompanhamentoFragment.descricaoLinhaAcompanha.setText(onibus.getLinha().getLinhaItinerario());

                    // Markers are drawn only outside accessibility mode, where the map is visible.
                    if (!AccessibilityUtil.isAccessibilityActive(mapaAcompanhamentoFragment.getContext())) {
                        atualizaMarkerOnibus(onibus.getPosicaoGeopoint(), onibus.getNumero());
                        setaMarkerPontoOnibus(geoPontoOnibus);
                    }

                    // An empty prediction keeps the previous value. A non-numeric one throws, and
                    // the catch at the end skips the rest of the update.
                    if (!StringsUtils.isNullOrEmpty(onibus.getPrevisao().getPrevisaoChegada())) {
                        iPrevisaoChegada = Integer.valueOf(onibus.getPrevisao().getPrevisaoChegada());
                    }

                    // Formatted to two digits, so 7 shows as "07".
                    mapaAcompanhamentoFragment.tempoRestante.setText(String.format("%02d", iPrevisaoChegada));
                    Log.d("ADPM", String.format("Novo tempo de chegada será %d", iPrevisaoChegada));

                    // A positive prediction means the bus is still on its way. Zero or less is
                    // treated as arrival.
                    if (iPrevisaoChegada > 0) {
                        if (!bBeepHabilitado) {// Se o beep não tiver sido habilitado vai habilitar e modificar a flag
                            this.initBeep();
                            bBeepHabilitado = true;
                        }

                        if (!AccessibilityUtil.isAccessibilityActive(mapaAcompanhamentoFragment.getContext())) {
                            // Reschedules the alert on each response so it follows the new
                            // prediction. With a 5-minute alert, a prediction of 9 puts the alarm
                            // 4 minutes out.
                            if (tempoAlertar != 0) {
                                int tempoQueFalta = iPrevisaoChegada - tempoAlertar;
                                adicionarAlarme(tempoQueFalta, String.valueOf(tempoAlertar), onibus.getLinha().getLinhaNumero());
                            }

                            // The seek-bar bound follows the prediction only while at least 5
                            // minutes remain, keeping the picker's range valid.
                            if (iPrevisaoChegada >= valorMinEspera) {
                                this.valorMaxEspera = iPrevisaoChegada;
                            }
                        }

                        // mensagem falando quando a previsão alterou
                        if (previsaoAnterior == 0) previsaoAnterior = iPrevisaoChegada;
                        // A change is announced when the prediction rises, or drops by 3 or more
                        // minutes. From 10, a new value of 8 is silent, while 7 or 11 is
                        // announced.
                        if (iPrevisaoChegada > previsaoAnterior || iPrevisaoChegada <= previsaoAnterior - 3) {
                            AccessibilityUtil.showMenAccessibilty(mapaAcompanhamentoFragment.getContext(), context.getResources().getString(R.string.aviso_onibus_alterou_tempo) + iPrevisaoChegada + " minutos");
                        }
                        // Updated every time, so the comparison is always against the immediately
                        // preceding prediction.
                        previsaoAnterior = iPrevisaoChegada;

                        // Flags para ocultar ou exibir componentes de tela
                        mapaAcompanhamentoFragment.relativeCarregando.setVisibility(View.GONE);
                        // Shown only from the first positive prediction onward, so an alert can't
                        // be chosen before a prediction exists.
                        mapaAcompanhamentoFragment.llSelecionarAlerta.setVisibility(View.VISIBLE);
                    } else {
                        // The arrival dialog is shown before the timers stop, because it reads the
                        // stop marker and clears the alert first.
                        mostraDialogOnibusChegou();
                        // Para todos os timers, verificações etc...
                        stopAllTimers();
                        // Overwrites the countdown text, since the countdown timer has just been
                        // cancelled.
                        mapaAcompanhamentoFragment.tempoRestante.setText("00");
                        mapaAcompanhamentoFragment.txtProximaAtualizacao.setText("Seu ônibus chegou.");
                        mapaAcompanhamentoFragment.relativeCarregando.setVisibility(View.GONE);
                        mapaAcompanhamentoFragment.llSelecionarAlerta.setVisibility(View.GONE);
                    }
                }
                else {
                    // se não vier dados, coloca menssagem de conexão lenta
                    final TextView geoTextView = mapaAcompanhamentoFragment.relativeCarregando.findViewById(R.id.txt_carregando);
                    // The overlay reappears even after earlier successes, so a stalled connection
                    // is visible while polling continues.
                    geoTextView.setText(context.getResources().getString(R.string.conexao_lenta));
                    mapaAcompanhamentoFragment.relativeCarregando.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    }

}
