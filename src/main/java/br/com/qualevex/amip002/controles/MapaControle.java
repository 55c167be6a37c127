/*
 * Runs the map screen. It keeps bus-stop and sales-point markers in step with a radius circle
 * drawn around the camera target. startMapaControler wires the fragment's views, saved filters and
 * listeners. setaDados then centers the camera and, once googleMap has been assigned, installs the
 * map listeners. Markers come from local DAO queries over a bounding box, followed by an exact
 * distance check against the circle. When the camera has moved 250 m or more, or the radius has
 * grown, Volley requests fetch fresh data; worker threads store it and post marker and list
 * refreshes back to the main looper. Three loading flags shared by the callbacks hide the loading
 * view only once every request has finished, and a 16 ms main-thread loop keeps the sales-point
 * popup pinned to its coordinate.
 */
package br.com.qualevex.amip002.controles;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.activities.fragment_activity.BuscaEnderecoFragment;
import br.com.qualevex.amip002.activities.fragment_activity.MapaFragment;
import br.com.qualevex.amip002.activities.fragment_activity.PontosFragment;
import br.com.qualevex.amip002.adapter.ArrayAdapterGeoposicao;
import br.com.qualevex.amip002.adapter.FiltroPontoAdapter;
import br.com.qualevex.amip002.adapter.FiltroSitPassAdapter;
import br.com.qualevex.amip002.adapter.interfaces.ItemGeoposicao;
import br.com.qualevex.amip002.modelos.PontoOnibus;
import br.com.qualevex.amip002.modelos.SitPass;
import br.com.qualevex.amip002.modelos.Usuario;
import br.com.qualevex.amip002.servicos.rmtc.PontoRequisicaoServico;
import br.com.qualevex.amip002.servicos.rmtc.SitPassRequisicaoServico;
import br.com.qualevex.amip002.sql.dao.PontoDao;
import br.com.qualevex.amip002.sql.dao.PontoLinhaDao;
import br.com.qualevex.amip002.sql.dao.SitPassDao;
import br.com.qualevex.amip002.util.Constantes;
import br.com.qualevex.amip002.util.DialogUtils;
import br.com.qualevex.amip002.util.PermissoesUtil;
import br.com.qualevex.amip002.util.StaticsUtils;
import br.com.qualevex.amip002.util.StringsUtils;
import br.com.cyderio.framework.utils.volley.VolleyHelper;
import br.com.cyderio.framework.models.GeoPosicao;
import br.com.cyderio.framework.utils.AccessibilityUtil;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * Holds no usable state until startMapaControler runs with a MainActivity. Nearly every method
 * later casts context to MainActivity and reads the radius, current position, user and search text
 * from it.
 */
public class MapaControle {

    /**
     * Assigned only when startMapaControler receives a MainActivity, so every later cast to
     * MainActivity rests on that check having passed.
     */
    private Context context;

    private MapaFragment mapaFragment;
    /**
     * Assigned from outside this class. moveCamera, addMarker*, desenhaCirculo and redesenhaPontos
     * check it for null. The map listeners, centralizaPosicao and the popup loop assume it is
     * already set.
     */
    public GoogleMap googleMap;
    /**
     * Fragment arguments read for the "dias_repeticao" and "sitpass_open" keys.
     * fazRequisicaoPontoPesquisa and mostrarPontosPesquisados create it when null and pass this
     * same object on to the next fragment.
     */
    private Bundle bundle;

    /**
     * One flag per request kind: nearby stops, nearby sales points and the numeric stop search.
     * Each success or error callback clears its own flag and hides linearCarregando only when the
     * other two are also false.
     */
    private boolean isCarregandoPontosProximos = false;
    private boolean isCarregandoSitPassProximos = false;
    private boolean isCarregandoPontoPesquisa = false;

    private SitPassRequisicaoServico sitPassRequisicaoServico;
    private PontoDao pontoDao;
    private PontoLinhaDao pontoLinhaDao;
    private SitPassDao sitPassDao;
    private PontoRequisicaoServico pontoRequisicaoServico;

    private Handler mainHandler;

    /**
     * Camera target used for the last nearby-stops request. mostraPontosDeOnibus fetches again
     * when this is null, when the radius has grown, or when the new center is 250 m or more away
     * from it.
     */
    private LatLng ultimaPosicao;
    /**
     * Same role as ultimaPosicao, but for the sales-point request compared in mostraSitPassVenda.
     */
    private LatLng ultimaPosicaoSitPass;

    /**
     * Radius in km at the last stops request. Example: a request made at 0.5 and a current radius
     * of 1 gives 0.5 < 1, so a new request follows. Shrinking the radius never triggers one.
     */
    private float ultimoRaio;
    private float ultimoRaioSitPass;

    /**
     * The single radius circle on the map; desenhaCirculo replaces it on each redraw. isDentroRaio
     * measures against its center and radius and counts every point as inside while it is null.
     */
    private Circle circuloRaio;

    /**
     * Filter flags for stop and sales-point markers. They are loaded from, and saved to, the
     * activity preferences under "filtro_ponto" and "filtro_bilhete".
     */
    private boolean filtroPonto = true;
    private boolean filtroBilhete = true;

    /**
     * Markers keyed by stop id and by sales-point id. addMarker* skip ids that are already drawn,
     * and each refresh removes the keys missing from the new in-radius set, so unchanged markers
     * are kept.
     */
    private HashMap<Integer, Marker> mMarkersPontos;
    private HashMap<Integer, Marker> mMarkersSitPass;

    /**
     * Kept as a field so the map-loaded callback set in mostrarMarketsCenter can animate to it
     * later.
     */
    private CameraUpdate cameraUpdate;

    /**
     * Stops inside the circle from the last mostraPontosDeOnibus call. The list worker thread
     * reads a copy of it, and the list click handler checks tapped ids against it.
     */
    private List<PontoOnibus> listPontoNoRaio = new ArrayList<PontoOnibus>();
    /**
     * Reference point the bottom list is ordered by. setAdapterDrawerBottom updates this one
     * shared instance from MainActivity's position before each worker thread starts.
     */
    private final GeoPosicao centroTela = new GeoPosicao();
    /**
     * Sales points inside the circle from the last mostraSitPassVenda call. It is filled even when
     * accessibility suppresses their markers.
     */
    private List<SitPass> listSitPassRaio = new ArrayList<SitPass>();
    /**
     * Id-to-SitPass map for sales points that received a marker in the last mostraSitPassVenda
     * run; marker clicks look sales points up here. It stays null until that method first runs
     * inside the covered area.
     */
    private HashMap<Integer, SitPass> hashMapSitPass;

    /**
     * A no-argument Handler binds to the looper of the thread that builds this object, so
     * construction must happen on a looper thread such as the main thread. It debounces
     * camera-idle refreshes.
     */
    private Handler handler = new Handler();

    /**
     * Radius in km held by MainActivity. The seek bar stores 0.25, 0.5 or 1, and callers multiply
     * by 1000 to get meters for the circle and the bounding box.
     */
    private float getRaio() {
        return ((MainActivity) context).getRaio();
    }

    private void setRaio(float raio) {
        ((MainActivity) context).setRaio(raio);
    }

    //Variaveis relativas ao infoWindow
    private static final int POPUP_POSITION_REFRESH_INTERVAL = 16;
    /**
     * Duration in ms of the camera animation started by centralizaPosicao.
     */
    private static final int ANIMATION_DURATION = 500;
    /**
     * Main-looper handler that drives the popup position loop. It stays null when accessibility
     * was active at start, and it is reset to null by destroyInfoWindowSitPass.
     */
    private Handler handlerDialogSitPass;
    /**
     * The popup's AbsoluteLayout params, whose x and y the position loop rewrites.
     * PositionUpdaterRunnable captures this reference and the popup view when it is created, so
     * iniciaInfoWindowSitPass has to run before startMapaControler.
     */
    private AbsoluteLayout.LayoutParams overlayLayoutParamsSitPass;
    /**
     * Offsets that place the popup's bottom-center on the tracked point. InfoWindowLayoutListener
     * recomputes them from the popup size on every layout.
     */
    private int popupXOffset;
    private int popupYOffset;
    /**
     * Sales-point popup. Many handlers call setVisibility on it directly, so
     * iniciaInfoWindowSitPass must have set it before any listener fires.
     */
    private View infoWindowContainerSitPass;
    private Runnable positionUpdaterRunnableSitPass;

    /**
     * Kept so destroyInfoWindowSitPass can detach the same listener instance it attached.
     */
    private ViewTreeObserver.OnGlobalLayoutListener infoWindowLayoutListenerSitPass;

    /**
     * Coordinate the popup follows. centralizaPosicao sets it, and the position loop projects it
     * to screen pixels every 16 ms.
     */
    private LatLng trackedPosition;

    /**
     * Builds the bottom list off the main thread. Entries are ordered by the GeoPosicao ordering
     * relative to centroTela. Because this is a TreeSet, two entries that compare equal keep only
     * the first one added. Nothing is posted to this thread's own looper, so it is quit before
     * Looper.loop(), which then returns and lets the thread end.
     */
    private final Runnable runnableListUpdate = () -> {
        Looper.prepare();
        /*Utilizado TreeSet para ordenar a lista de ponto de acordo com a distancia*/
        Set<ItemGeoposicao> geoPosicaos = Collections.synchronizedSortedSet(new TreeSet<ItemGeoposicao>());

        // The loops below iterate over these snapshots rather than the fields, which the main
        // thread clears and refills during refreshes.
        List<PontoOnibus> listCopyPontoRaio = new ArrayList<>(listPontoNoRaio);
        List<SitPass> listCopySitPassRaio = new ArrayList<>(listSitPassRaio);

        // The filter flags decide which kinds of items enter the list; with both filters off the
        // adapter receives an empty list.
        if (filtroPonto) {
            for (PontoOnibus pontoOnibus : listCopyPontoRaio) {
                geoPosicaos.add(new FiltroPontoAdapter(centroTela, this.context, pontoOnibus));
            }
        }

        if (filtroBilhete) {
            for (SitPass sitPass : listCopySitPassRaio) {
                geoPosicaos.add(new FiltroSitPassAdapter(centroTela, sitPass));
            }
        }

        // Views may only be touched on the main thread, so the adapter is set through a handler
        // bound to the main looper. The ArrayList is built from the set when the posted lambda
        // runs.
        Handler uiHandler = new Handler(this.context.getMainLooper());
        uiHandler.post(() -> mapaFragment.listViewFiltros.setAdapter(new ArrayAdapterGeoposicao(this.context, //Criado adapter programaticamente.
                new ArrayList<ItemGeoposicao>(geoPosicaos))));
        Looper.myLooper().quitSafely();
        Looper.loop();
    };

    /**
     * Fires on every global layout. It acts only when relativeEdit's visibility differs from the
     * value saved in its tag, so repeated layouts with no change do nothing.
     */
    private ViewTreeObserver.OnGlobalLayoutListener viewChangeBusca = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int currentVisibility = mapaFragment.relativeEdit.getVisibility();
            // The tag holds the last visibility handled, as an Integer. It is null on the first
            // layout, so the first pass always runs. Example: tag GONE and current VISIBLE, so the
            // body runs and stores VISIBLE.
            if (!(mapaFragment.relativeEdit.getTag() != null && (int) mapaFragment.relativeEdit.getTag() == currentVisibility)) {
                mapaFragment.relativeEdit.setTag(mapaFragment.relativeEdit.getVisibility());
                // viewChangeLista is detached while this listener changes containerLista and
                // attached again right after, and the tag check above stops the two listeners from
                // acting on an unchanged state.
                mapaFragment.containerLista.getViewTreeObserver().removeOnGlobalLayoutListener(viewChangeLista);
                if (mapaFragment.relativeEdit.getVisibility() == View.VISIBLE) {
                    infoWindowContainerSitPass.setVisibility(View.INVISIBLE);
                    mapaFragment.containerLista.setVisibility(View.GONE);
                }
                mapaFragment.containerLista.getViewTreeObserver().addOnGlobalLayoutListener(viewChangeLista);
            }
        }
    };

    /**
     * Same tag-based change detection as viewChangeBusca, applied to containerLista. Opening the
     * list hides the search box and popup, while closing it only changes padding and the arrow.
     */
    private ViewTreeObserver.OnGlobalLayoutListener viewChangeLista = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            try {
                int currentVisibility = mapaFragment.containerLista.getVisibility();
                if (!(mapaFragment.containerLista.getTag() != null && (int) mapaFragment.containerLista.getTag() == currentVisibility)) {
                    mapaFragment.containerLista.setTag(mapaFragment.containerLista.getVisibility());
                    mapaFragment.relativeEdit.getViewTreeObserver().removeOnGlobalLayoutListener(viewChangeBusca);
                    if (mapaFragment.containerLista.getVisibility() == View.VISIBLE) {
                        mapaFragment.relativeEdit.setVisibility(View.GONE);
                        infoWindowContainerSitPass.setVisibility(View.INVISIBLE);
                        // A 300 dp bottom padding keeps the map's usable area above the open list,
                        // and the arrow turns to 180 degrees. When the list closes, the padding
                        // drops to 50 dp and the arrow returns to 0.
                        googleMap.setPadding(0, StaticsUtils.convertDpToPixels(40, context), 0, StaticsUtils.convertDpToPixels(300, context));
                        rotateSeta(180f, true);
                    } else {
                        googleMap.setPadding(0, StaticsUtils.convertDpToPixels(40, context), 0, StaticsUtils.convertDpToPixels(50, context));
                        rotateSeta(0f, true);

                    }

                    // Moves the camera to the current position again so it is centered within the
                    // newly applied padding.
                    if(((MainActivity) context).getLatLngPosicaoAtual() != null) {
                        atualizarPosicaoAtual(((MainActivity) context).getLatLngPosicaoAtual());
                    }
                    mapaFragment.relativeEdit.getViewTreeObserver().addOnGlobalLayoutListener(viewChangeBusca);
                }
            } catch (Exception e) {
                // Any failure in this layout callback is only logged, so a bad state here never
                // interrupts layout.
                FirebaseCrashlytics.getInstance().log(e.getMessage());
            }
        }
    };

    /**
     * Does nothing unless context is a MainActivity. The order matters: fields and DAOs first,
     * then the saved filters, the seek bar, the popup loop and the listeners. The daily full
     * download check runs last.
     */
    public void startMapaControler(Context context, Bundle bundle, MapaFragment mapaFragment) {
        if (context instanceof MainActivity) {
            this.context = context;
            this.mapaFragment = mapaFragment;
            this.bundle = bundle;

            mainHandler = new Handler(context.getMainLooper());
            this.mMarkersPontos = new HashMap<>();
            this.mMarkersSitPass = new HashMap<>();

            this.pontoDao = new PontoDao(context);
            this.pontoLinhaDao = new PontoLinhaDao(context);
            this.sitPassDao = new SitPassDao(context);


            this.sitPassRequisicaoServico = new SitPassRequisicaoServico();
            this.pontoRequisicaoServico = new PontoRequisicaoServico(context);

            if (this.mapaFragment.getActivity() != null) {
                SharedPreferences sharedPreferences = this.mapaFragment.getActivity().getPreferences(Context.MODE_PRIVATE);

                filtroPonto = sharedPreferences.getBoolean("filtro_ponto", true);
                // The sales-point filter defaults to on, except with accessibility active, where
                // it defaults to off. A saved preference overrides either default.
                filtroBilhete = sharedPreferences.getBoolean("filtro_bilhete",
                        !AccessibilityUtil.isAccessibilityActive(this.mapaFragment.getActivity()));
                setIconeFiltroAtivado(filtroPonto, this.mapaFragment.imageFiltroPonto);
                setIconeFiltroAtivado(filtroBilhete, this.mapaFragment.imageFiltroPasse);
            }

            // Progress 45 is the middle step of the three-step snapping done in listerners. This
            // sets only the bar; the radius stored in MainActivity is left as it is.
            this.mapaFragment.seekBarRaio.setProgress(45);
            rotateSeta(0f, false);

            //Controle para não criar handle quando acessibilidade esta ativa
            if (!AccessibilityUtil.isAccessibilityActive(context)) {
                // The position loop starts now and captures the popup view and layout params
                // present at this moment.
                criaHandlerInfoWindowSitPass();
            }

            listerners();

            Calendar verificaDataAtualizacao = Calendar.getInstance();

            // The last stop-download date comes back as a "dd/MM/yyyy" string and is parsed into a
            // Calendar for the one-day comparison below.
            verificaDataAtualizacao.setTime(StaticsUtils.getDateFromString(StaticsUtils.getDataDownloadPontos(this.context), "dd/MM/yyyy"));

            // The full stop download runs only when online, on Wi-Fi, and at least a day after the
            // last download.
            if (StaticsUtils.isInternetConnected(context) &&
                    StaticsUtils.isConectadoRedeWifi(context) &&
                    StaticsUtils.isPassouUmDia(verificaDataAtualizacao)) {
                iniciaCarregamentoPontos();
            }

            // When offline, a stale download only produces a debug log.
            if (!StaticsUtils.isInternetConnected(context)) {
                if (StaticsUtils.isPassouUmDia(verificaDataAtualizacao)) {
                    Log.d("tag", "sem conexao");
                }
            }
        }
    }

    /**
     * Requests every stop. The reader callback parses the response on a new thread, deletes all
     * stored stops and passes the parsed response to PontoLinhaControle.updatePontosLinhas along
     * with this controller. Parse and store failures go to Crashlytics; request errors are only
     * logged.
     */
    private void iniciaCarregamentoPontos() {
        this.pontoDao = new PontoDao(context);
        try {
            new PontoRequisicaoServico(context).obterTodosPontos(responseReader -> {
                Thread threadTask = new Thread(() -> {
                    // Gives this worker its own Looper so code run on it can create a Handler
                    // bound to it.
                    Looper.prepare();
                    /*Baixar todos os ponto (método offline)*/
                    try {
                        PontoRequisicaoServico.RespostaPontoProximo respostaServidor = new Gson().fromJson(responseReader, PontoRequisicaoServico.RespostaPontoProximo.class);
                        this.pontoDao.deletarTodos();
                        PontoLinhaControle pontoLinhaControle = new PontoLinhaControle(context, mainHandler);
                        pontoLinhaControle.updatePontosLinhas(respostaServidor, this, false);
                    } catch (Exception except) {
                        FirebaseCrashlytics.getInstance().recordException(except);
                    }
                    // Nothing is posted to this thread's looper: quit first, so the thread ends.
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                });

                threadTask.start();

            }, error -> {
                Log.d("tag", "error");
            });

        } catch (Exception except) {
            FirebaseCrashlytics.getInstance().recordException(except);
        }
    }

    /**
     * Entry point once the fragment and map are ready. It sets the search box state first, then
     * centers the camera (on sales-point ids, a favorite, or the current position), opens the list
     * when "sitpass_open" is present, and installs the map listeners only if googleMap is set.
     */
    public synchronized void setaDados() {
        if (this.mapaFragment != null) {
            MainActivity mainActivityCasted = (MainActivity) this.context;

            verificaSeEPesquisa(mainActivityCasted);

            verificaSeEBuscaPorPontosDeVenda(mainActivityCasted);

            if (this.bundle != null && this.bundle.containsKey("sitpass_open")) {
                this.mapaFragment.containerLista.setVisibility(View.VISIBLE);
            }

            if (this.googleMap != null) {
                listenersMaps();
            }
        }
    }

    private void verificaSeEPesquisa(MainActivity mainActivityCasted) {
        // With the key true and the box hidden, the drawer closes and the box opens. Any other
        // case with the key present hides the box, including true while the box is already
        // visible.
        if (this.bundle != null && this.bundle.containsKey("dias_repeticao")) {
            if (this.bundle.getBoolean("dias_repeticao") && mapaFragment.relativeEdit.getVisibility() != View.VISIBLE) {
                mainActivityCasted.mDrawerLayout.closeDrawer(mainActivityCasted.mDrawerList);
                mapaFragment.relativeEdit.setVisibility(View.VISIBLE);
            } else {
                mapaFragment.relativeEdit.setVisibility(View.GONE);
            }
        }
    }

    private void verificaSeEBuscaPorPontosDeVenda(MainActivity mainActivityCasted) {
        // "sitpass_open" holds sales-point ids. Their stored positions form a bounds whose center
        // becomes the camera target at zoom 16. Example: points at latitude -16.70 and -16.68
        // center at -16.69.
        if (this.bundle != null && this.bundle.containsKey("sitpass_open")) {
            try {
                List<Integer> idsSitPass = this.bundle.getIntegerArrayList("sitpass_open");

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                if (idsSitPass != null) {
                    for (Integer idSitPass : idsSitPass) {
                        SitPass sitPass = this.sitPassDao.recuperarPorID(idSitPass);
                        builder.include(new LatLng(sitPass.getGeoPosicao().getLatitude(), sitPass.getGeoPosicao().getLongitude()));
                    }
                }

                // The stop filter is turned off only for this controller: the icon is updated
                // below but the preference is not written.
                this.filtroPonto = false;

                // With no ids the builder has no points and build throws; a failed lookup also
                // throws. Either case is logged by the catch and skips the centering.
                LatLngBounds bounds = builder.build();

                definirLocalPrincipal(bounds.getCenter(), 16);
                atualizaMakerGps(bounds.getCenter());

                setIconeFiltroAtivado(false, mapaFragment.imageFiltroPonto);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(e.getMessage());
            }
        } else {
            //Verificar se vem uma coordenada do mapaFavoritos
            if (this.mapaFragment.centeLocation != null) {
                definirLocalPrincipal(this.mapaFragment.centeLocation, 16);
                atualizaMakerGps(this.mapaFragment.centeLocation);
                this.mapaFragment.centeLocation = null;
            } else {
                atualizaMakerGps(mainActivityCasted.getLatLngPosicaoAtual());
                definirLocalPrincipal(mainActivityCasted.getLatLngPosicaoAtual(), 16);
            }
        }
    }

    /**
     * @param localAtual Variável com a coordenada atual do usuário
     * @param zoom       Variável com o zoom do mapa
     */
    private void definirLocalPrincipal(LatLng localAtual, float zoom) {
        ((MainActivity) context).setLatLngPosicaoAtual(localAtual);
        // The camera moves before the redraw because mostraPontosDeOnibus and mostraSitPassVenda
        // take the camera target as the center whenever the map exists.
        moveCamera(localAtual, zoom);
        redesenhaPontos(localAtual, false);
    }

    /**
     * Jumps without animation and does nothing while googleMap is null.
     */
    private void moveCamera(LatLng mCenterLocation, float zoom) {
        if (googleMap != null) {
            CameraPosition lastPosition = new CameraPosition.Builder()
                    .target(mCenterLocation)
                    .zoom(zoom)
                    .build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(lastPosition));
        }
    }

    /**
     * Starts the popup loop at once; PositionUpdaterRunnable posts itself again every
     * POPUP_POSITION_REFRESH_INTERVAL ms until its callbacks are removed.
     */
    private void criaHandlerInfoWindowSitPass() {
        this.handlerDialogSitPass = new Handler(Looper.getMainLooper());
        this.positionUpdaterRunnableSitPass = new PositionUpdaterRunnable(handlerDialogSitPass, overlayLayoutParamsSitPass, infoWindowContainerSitPass);
        handlerDialogSitPass.post(positionUpdaterRunnableSitPass);
    }

    /**
     * Looks up the popup and keeps its layout params. The cast requires those params to be
     * AbsoluteLayout.LayoutParams, and the attached listener keeps the offsets current whenever
     * the popup's size changes.
     */
    public void iniciaInfoWindowSitPass(View view) {
        infoWindowContainerSitPass = view.findViewById(R.id.sitpass_popup);
        infoWindowLayoutListenerSitPass = new InfoWindowLayoutListener(infoWindowContainerSitPass);
        infoWindowContainerSitPass.getViewTreeObserver().addOnGlobalLayoutListener(infoWindowLayoutListenerSitPass);
        overlayLayoutParamsSitPass = (AbsoluteLayout.LayoutParams) infoWindowContainerSitPass.getLayoutParams();
    }

    /**
     * Cancels queued requests tagged "buscando_proximos_ponto" first. If getting the queue throws
     * IllegalStateException, VolleyHelper is initialized with context and the cancel retried, and
     * the finally block runs either way.
     */
    private void buscaProximosPontos(boolean force) {
        try {
            VolleyHelper.getRequestQueue().cancelAll("buscando_proximos_ponto");
        } catch (IllegalStateException e) {
            VolleyHelper.init(context);
            VolleyHelper.getRequestQueue().cancelAll("buscando_proximos_ponto");
        } finally {
            // A request is made only while the user has not yet loaded every stop line, or when
            // forced by the force argument.
            if (!getUser().isCarregouTodosPontoLinhas() || force) {
                // Unlike buscaProximoSitPass, this path does not call showCarregando, although it
                // does set its flag.
                isCarregandoPontosProximos = true;
                mapaFragment.relativeAvisoPontosVenda.setVisibility(View.GONE);
                if (googleMap != null) {
                    // The target and radius are recorded before the request, giving
                    // mostraPontosDeOnibus its baseline for the 250 m and radius-growth checks.
                    ultimaPosicao = googleMap.getCameraPosition().target;
                } else {
                    ultimaPosicao = ((MainActivity) context).getLatLngPosicaoAtual();
                }

                ultimoRaio = getRaio();

                GeoPosicao mPosicaoEndereco = new GeoPosicao(ultimaPosicao);
                // The radius is sent as the text of the km float, for example "0.5".
                pontoRequisicaoServico.obterPontosProximos(mPosicaoEndereco, String.valueOf(getRaio()), sucessoBuscaPontoProximo(), erroBuscaPontoProximo());
            }

        }
    }

    /***
     * Trata o erro da busca dos pontos de ônibus próximos
     */
    private Response.ErrorListener erroBuscaPontoProximo() {
        // On failure only this request's flag is cleared. Markers already drawn from local data
        // stay on the map.
        return error -> {
            isCarregandoPontosProximos = false;
            if (!isCarregandoSitPassProximos && !isCarregandoPontoPesquisa) { //Garante os 2 estão finalizados para esconder o gif de carregamento.
                mapaFragment.linearCarregando.setVisibility(View.GONE);
            }
        };
    }

    /**
     * The request is skipped when the user has already loaded all sales points, unless forced.
     * mostraSitPassVenda passes isPassouUmDia as force, so stale stored data forces a fetch.
     */
    private void buscaProximoSitPass(boolean force) {
        if (!getUser().isCarregouTodosVendaSitPass() || force) {
            if (googleMap != null) {
                ultimaPosicaoSitPass = googleMap.getCameraPosition().target;
            } else {
                ultimaPosicaoSitPass = ((MainActivity) context).getLatLngPosicaoAtual();
            }

            ultimoRaioSitPass = getRaio();

            isCarregandoSitPassProximos = true;
            showCarregando();

            // Drops any earlier sales-point request still queued, so only the newest center and
            // radius reach the success callback.
            VolleyHelper.getRequestQueue().cancelAll("buscando_proximos_sitpass");

            GeoPosicao mPosicaoEndereco = new GeoPosicao(ultimaPosicaoSitPass);

            sitPassRequisicaoServico.buscaSitPassProximos(mPosicaoEndereco, getRaio(), sucessoBuscaSitPassProximo(), erroBuscaSitPassProximo());
        }
    }

    /**
     * The loading view stays hidden while accessibility is active.
     */
    private void showCarregando() {
        if (!AccessibilityUtil.isAccessibilityActive(mapaFragment.getContext())) {
            mapaFragment.linearCarregando.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the popup, search box and list before centering, so the camera animation starts from
     * an uncluttered map.
     */
    private void iniciaDialogMarkes(LatLng latLng) {
        infoWindowContainerSitPass.setVisibility(View.INVISIBLE);
        mapaFragment.relativeEdit.setVisibility(View.GONE);
        mapaFragment.containerLista.setVisibility(View.GONE);
        centralizaPosicao(latLng);
    }

    /**
     * Sets the tracked point, then shifts the camera target up by half the popup height so the
     * point ends below the center. Example: a 120 px popup over a point at y 900 targets y 840,
     * leaving the point 60 px below center.
     */
    public void centralizaPosicao(LatLng latLng) {
        try {
            Projection projection = googleMap.getProjection();
            trackedPosition = latLng;
            final Point positionPoint = projection.toScreenLocation(trackedPosition);
            positionPoint.y -= popupYOffset / 2;
            final LatLng newLatLng = projection.fromScreenLocation(positionPoint);
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(newLatLng), ANIMATION_DURATION, null);
        } catch (Exception e) {
            // Failures such as a missing map or projection are recorded instead of thrown.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Metodo responsavel por setar as informações no Balão tanto a partir do cliq do usuário
     * como quando vier a partir da outra tela.
     *
     * @param sitPass objeto SitPass com as informações do sitpass
     */
    private void mostraDialogSitPass(SitPass sitPass, LatLng latLng) {
        // Centering happens even when sitPass is null, for example when a marker id is absent from
        // hashMapSitPass; the popup content is filled only for a non-null sitPass.
        iniciaDialogMarkes(latLng);
        if (sitPass != null) {
            boolean isBilhete = false;
            boolean isCartao = false;

            // Services are detected by substring within servicoDisponivel: "bilhete" for tickets
            // and "recarga" for card top-up.
            if (!(StringsUtils.isNullOrEmpty(sitPass.getServicoDisponivel())) && sitPass.getServicoDisponivel().contains("bilhete")) {
                isBilhete = true;
            }

            if (!(StringsUtils.isNullOrEmpty(sitPass.getServicoDisponivel())) && sitPass.getServicoDisponivel().contains("recarga")) {
                isCartao = true;
            }

            ImageView imgPasse = infoWindowContainerSitPass.findViewById(R.id.img_passe);
            imgPasse.setVisibility(View.GONE);
            if (isBilhete) {
                imgPasse.setVisibility(View.VISIBLE);
            }

            ImageView imgCartao = infoWindowContainerSitPass.findViewById(R.id.img_cartao);
            imgCartao.setVisibility(View.GONE);

            // Top-up shows both icons. Example: "recarga" alone makes img_cartao and img_passe
            // both visible.
            if (isCartao) {
                imgCartao.setVisibility(View.VISIBLE);
                imgPasse.setVisibility(View.VISIBLE);
            }

            TextView nome_sitpass = infoWindowContainerSitPass.findViewById(R.id.txt_nome_sitpass);
            nome_sitpass.setText("");
            nome_sitpass.setText(sitPass.getNomeFantasia());

            ImageView img_sitpass = infoWindowContainerSitPass.findViewById(R.id.img_sitpass);

            TextView funcionamento_sitpass = infoWindowContainerSitPass.findViewById(R.id.txt_funcionamento_sitpass);
            funcionamento_sitpass.setText("");

            // Only the first two characters of each time string are used as the hour. A null or
            // too-short value throws inside the try below and leaves horarios empty.
            String horario_abertura = sitPass.getFuncionamento().getHorarioAbertura();
            String horario_fechamento = sitPass.getFuncionamento().getHorarioFechamento();
            String dias = "";

            // The days text is built from a string resource using the start and end weekdays.
            String diasFormatado = context.getString(R.string.dias_de_funcionamento, sitPass.getFuncionamento().getDiaSemanaInicio(), sitPass.getFuncionamento().getDiaSemanaTermino());

            if (!(StringsUtils.isNullOrEmpty(diasFormatado))) {
                dias = diasFormatado;
            }

            String horario = context.getResources().getString(R.string.horario);
            String horarios = "";
            try {
                horarios = context.getString(R.string.horario_de_funcionamento, horario_abertura.subSequence(0, 2), horario_fechamento.subSequence(0, 2));
            } catch (Exception e) {

            }

            // The parts are joined with single spaces, so an empty part leaves a doubled space
            // rather than failing.
            String funcionamento = horario + " " + dias + " " + horarios;

            TextView endereco_sitpass = infoWindowContainerSitPass.findViewById(R.id.txt_endereco_sitpass);
            endereco_sitpass.setText(sitPass.getEndereco().getEnderecoFormatado());

            funcionamento_sitpass.setText("");
            funcionamento_sitpass.setText(funcionamento);

            // Volley's ImageLoader fills the image, with white shown while loading and on error.
            // Without a photo the background is simply set to white.
            if (!(StringsUtils.isNullOrEmpty(sitPass.getFoto()))) {
                VolleyHelper.getImageLoader().get(sitPass.getFoto(),
                        ImageLoader.getImageListener(img_sitpass, android.R.color.white, android.R.color.white));
            } else {
                img_sitpass.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
            }

            // The popup's view id is set to the sales-point id, which runnableAtualizaTela
            // compares with hashMapSitPass keys to decide whether to hide it.
            infoWindowContainerSitPass.setId(sitPass.getId());

            infoWindowContainerSitPass.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Informação com a descrição do sitpass para lidar com a acessibilidade
     *
     * @param sitPass Informações do SitPass
     */
    private void dizerDescricaoPontoVenda(SitPass sitPass) {
        // Builds the text that accessibility announces for a sales point. Each line is added only
        // when its source is non-empty, and this path shows no popup.
        boolean isBilhete = false;
        boolean isCartao = false;

        if (!(StringsUtils.isNullOrEmpty(sitPass.getServicoDisponivel())) && sitPass.getServicoDisponivel().contains("bilhete")) {
            isBilhete = true;
        }

        if (!(StringsUtils.isNullOrEmpty(sitPass.getServicoDisponivel())) && sitPass.getServicoDisponivel().contains("recarga")) {
            isCartao = true;
        }

        String horario_abertura = sitPass.getFuncionamento().getHorarioAbertura();
        String horario_fechamento = sitPass.getFuncionamento().getHorarioFechamento();
        String dias = "";

        String diasFormatado = context.getString(R.string.dias_de_funcionamento, sitPass.getFuncionamento().getDiaSemanaInicio(), sitPass.getFuncionamento().getDiaSemanaTermino());

        if (!(StringsUtils.isNullOrEmpty(diasFormatado))) {
            dias = diasFormatado;
        }

        String dialogPonto = "";
        if (!(StringsUtils.isNullOrEmpty(sitPass.getNomeFantasia()))) {
            dialogPonto += sitPass.getNomeFantasia();
        }

        if (!(StringsUtils.isNullOrEmpty(dias))) {
            // Hyphens in the days text become "a" before the text is spoken.
            dialogPonto += "\nDia de funcionamento: " + dias.replace("-", "a");
        }

        try {
            if (!(StringsUtils.isNullOrEmpty(horario_abertura))) {
                // The hours are parsed as integers, so a leading zero is dropped. Example: "08:00"
                // and "18:00" give "8horas a 18horas". A parse failure appends nothing, because
                // the concatenation finishes before the +=.
                dialogPonto += "\nHorário de funcionamento: " + Integer.parseInt(horario_abertura.subSequence(0, 2).toString()) + "horas a " +
                        Integer.parseInt(horario_fechamento.subSequence(0, 2).toString()) + "horas";
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }

        // Exactly one service line is added, chosen from both, tickets only or top-up only; with
        // neither, the line is left out.
        if (isBilhete && isCartao) {
            dialogPonto += "\nPossui compra de Bilhetes e Recarga";
        } else if (isBilhete) {
            dialogPonto += "\nPossui apenas venda de Bilhete";
        } else if (isCartao) {
            dialogPonto += "\nPossui apenas Recarga";
        }

        if (!(StringsUtils.isNullOrEmpty(sitPass.getEndereco().getEnderecoFormatado()))) {
            // Hyphens are removed from the address before it is spoken.
            dialogPonto += "\nEndereço: " + sitPass.getEndereco().getEnderecoFormatado().replace("-", "");
        }

        AccessibilityUtil.showMenAccessibilty(context, dialogPonto);
    }

    /**
     * Salva o ponto de ônibus e abre a tela com os horários do ponto.
     *
     * @param pontoOnibus Objeto PontoOnibus com as informações do ponto
     */
    private void mostraDialogPontoOnibus(PontoOnibus pontoOnibus, LatLng latLng) {
        // Under accessibility the camera is not moved. The stop is saved locally, even a
        // placeholder holding only an id, and PontosFragment then opens with "Ponto" and
        // "mapa_favorio".
        if (!AccessibilityUtil.isAccessibilityActive(mapaFragment.getContext())) {
            iniciaDialogMarkes(latLng);
        }
        if (pontoOnibus != null) {
            pontoDao.salvar(pontoOnibus);
            Fragment fragment = new PontosFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("Ponto", pontoOnibus.getId());
            bundle.putBoolean("mapa_favorio", true);
            fragment.setArguments(bundle);
            ((MainActivity) context).openFragment(fragment);
        }
    }

    /**
     * textSearch is cleared before the field. The TextWatcher restores textSearch whenever the
     * field empties, so this order lets the field actually stay empty.
     */
    public void resetTextSearch() {
        ((MainActivity) context).textSearch = "";
        mapaFragment.editBuscaPonto.setText("");
        mapaFragment.iconDelete.setVisibility(View.GONE);
    }

    /**
     * Listerners da tela de mapa (Google Maps).
     */
    private void listerners() {
        // On release the bar snaps to one of three steps. Progress up to 23 snaps to 0 with radius
        // 0.25, progress 24 to 68 snaps to 45 with radius 0.5, and anything above 68 snaps to 90
        // with radius 1. Example: releasing at 60 gives 45 and 0.5 km. progressAtual is stored but
        // never used to decide the step.
        mapaFragment.seekBarRaio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progressAtual = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progressAtual = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar.getProgress() <= 23) {
                    atualizaSeekBar(seekBar, 0, 0.25f);
                } else if (seekBar.getProgress() > 23 && seekBar.getProgress() <= 68) {
                    atualizaSeekBar(seekBar, 45, 0.5f);
                } else if (seekBar.getProgress() > 68) {
                    atualizaSeekBar(seekBar, 90, 1f);
                }
            }
        });

        // The visibility listeners are installed only without accessibility, and they are what
        // apply map padding and arrow rotation when the list changes.
        if (!AccessibilityUtil.isAccessibilityActive(mapaFragment.getContext())) {
            mapaFragment.relativeEdit.getViewTreeObserver().addOnGlobalLayoutListener(viewChangeBusca);
            mapaFragment.containerLista.getViewTreeObserver().addOnGlobalLayoutListener(viewChangeLista);
        }

        // Toggles the list. The adapter is rebuilt with force before the list becomes visible, so
        // it fills even though setAdapterDrawerBottom would otherwise skip a hidden list.
        mapaFragment.imagemSeta.setOnClickListener((View v) -> {
            boolean show = mapaFragment.containerLista.getVisibility() != View.VISIBLE;
            rotateSeta(show ? 180f : 0f, true);
            infoWindowContainerSitPass.setVisibility(View.INVISIBLE);
            setAdapterDrawerBottom(true);
            mapaFragment.containerLista.setVisibility(show ? View.VISIBLE : View.GONE);
        });

        //Acao do click em um item da lista de filtros
        mapaFragment.listViewFiltros.setOnItemClickListener((parent, view, position, id) -> {
            if (view.getTag().equals("ponto_onibus")) {
                for (PontoOnibus pontoOnibus : listPontoNoRaio) {
                    if (pontoOnibus.getId() == view.getId()) {
                        buscaDetalhesPonto(view.getId());
                        break;
                    }
                }
            } else if (view.getTag().equals("sit_pass")) {
                for (SitPass sitPass : listSitPassRaio) {
                    if (sitPass.getId() == view.getId()) {
                        if (AccessibilityUtil.isAccessibilityActive(mapaFragment.getContext())) {
                            dizerDescricaoPontoVenda(sitPass);
                        } else {
                            mostraDialogSitPass(sitPass, new LatLng(sitPass.getGeoPosicao().getLatitude(), sitPass.getGeoPosicao().getLongitude()));
                        }
                        break;
                    }
                }
            }
        });

        // Caso o campo de texto seja esvaziado, o texto pesquisado é restaurado
        mapaFragment.editBuscaPonto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While MainActivity holds a search text, emptying the field puts that text back
                // trimmed. The field stays empty only after resetTextSearch clears the saved text.
                String texto = ((MainActivity) context).textSearch;

                if (StringsUtils.isNullOrEmpty(s.toString()) && !StringsUtils.isNullOrEmpty(texto)) {
                    mapaFragment.editBuscaPonto.setText(texto.trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mapaFragment.editBuscaPonto.setOnEditorActionListener((v, actionId, event) -> {
            // Any of these four IME actions starts the search. Returning false leaves the event
            // unconsumed, so the default action handling still runs.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_SEND) {
                buscaPontoPesquisa();
            }
            return false;
        });

        //Evento para esconder o teclado quando focar em outro EditText
        mapaFragment.editBuscaPonto.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                hideTecladoBuscaPonto();
            }
        });

        // Caso o ícone de exclusão seja clicado o campo de texto é limpo
        mapaFragment.iconDelete.setOnClickListener(v -> {
            resetTextSearch();
            Location location = LocationController.getInstance().getLocation();
            if (location != null) {
                if (AccessibilityUtil.isAccessibilityActive(mapaFragment.getContext())) {
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    ((MainActivity) context).setLatLngPosicaoAtual(latLng);
                    redesenhaPontos(latLng, true);
                } else {
                    centralizaPosicao(
                            new LatLng(location.getLatitude(), location.getLongitude())
                    );
                }
            }
        });

        // Caso o ícone da lupa seja clicado a pesquisa é feita
        mapaFragment.imageLupa.setOnClickListener(v -> buscaPontoPesquisa());

        // Flips and saves the stop filter, then refreshes the markers (turning it off removes them
        // all). The list is rebuilt only if it is open, and the icon and spoken notice follow the
        // new state.
        mapaFragment.imageFiltroPonto.setOnClickListener(v -> {
            filtroPonto = !filtroPonto;
            if (this.mapaFragment != null && this.mapaFragment.getActivity() != null) {
                SharedPreferences sharedPreferences = this.mapaFragment.getActivity().getPreferences(Context.MODE_PRIVATE);
                sharedPreferences.edit().putBoolean("filtro_ponto", filtroPonto).apply();
            }
            atualizaPontos();
            setAdapterDrawerBottom(false);
            setIconeFiltroAtivado(filtroPonto, mapaFragment.imageFiltroPonto);
            AccessibilityUtil.showMenAccessibilty(mapaFragment.getContext(), "Filtro ponto de ônnibus " + (filtroPonto ? "Ativado" : "Desativado"));
        });

        // Same sequence as the stop filter, for sales points, except that the list is rebuilt
        // before the markers are refreshed.
        mapaFragment.imageFiltroPasse.setOnClickListener(v -> {
            filtroBilhete = !filtroBilhete;
            if (this.mapaFragment != null && this.mapaFragment.getActivity() != null) {
                SharedPreferences sharedPreferences = this.mapaFragment.getActivity().getPreferences(Context.MODE_PRIVATE);
                sharedPreferences.edit().putBoolean("filtro_bilhete", filtroBilhete).apply();
            }
            setAdapterDrawerBottom(false);
            atualizaSitPass();
            setIconeFiltroAtivado(filtroBilhete, mapaFragment.imageFiltroPasse);
            AccessibilityUtil.showMenAccessibilty(mapaFragment.getContext(), "Filtro pontos de venda " + (filtroBilhete ? "Ativado" : "Desativado"));
        });
    }

    /**
     * The user held by MainActivity; its loaded-everything flags decide whether nearby requests
     * are sent.
     */
    protected Usuario getUser() {
        return ((MainActivity) context).user;
    }

    /**
     * Atualiza a SeekBar. Deixando de seleciona a nova posição do progresso, seta a nova variável do raio
     * da classe MainActivity e caso o googlemaps esteja disponível chama o metodo redesenhaPontos.
     *
     * @param seekBar            o objeto de SeekBar setado no evento onStopSeekBar
     * @param progressSeekBar    a nova posição da SeekBar
     * @param raioEscalaSeekBar  a nova escala do raio
     */
    private void atualizaSeekBar(SeekBar seekBar, int progressSeekBar, float raioEscalaSeekBar) {
        // Snaps the bar and stores the radius. With a map it also redraws the circle at the camera
        // target before refreshing, so isDentroRaio checks against the new radius.
        seekBar.setProgress(progressSeekBar);
        setRaio(raioEscalaSeekBar);
        if (this.googleMap != null) {
            desenhaCirculo(this.googleMap.getCameraPosition().target);
            redesenhaPontos(this.googleMap.getCameraPosition().target, false);
        }
    }

    /**
     * Metodo para detectar o tipo de filtro e mudar a sua aparencia de acordo com o estado ativado ou desativado
     *
     * @param isAtivado    Se o botão está ativo ou não
     * @param imageFiltros O objeto com o Layout do botão filtro selecionado
     */
    private void setIconeFiltroAtivado(final boolean isAtivado, final ImageView imageFiltros) {
        // The content description is chosen from the view id, so a view that is neither filter
        // icon only gets its alpha changed.
        int id = imageFiltros.getId();

        if (this.mapaFragment != null && this.mapaFragment.getContext() != null) {
            if (id == R.id.icone_ponto_filtro) {
                String contentDescriptionString = this.mapaFragment.getContext().getResources().getString(isAtivado ? R.string.filtro_ponto_ativado : R.string.filtro_ponto_desativado);
                imageFiltros.setContentDescription(contentDescriptionString);
            } else if (id == R.id.icone_passe_filtro) {
                String contentDescriptionString = this.mapaFragment.getContext().getResources().getString(isAtivado ? R.string.filtro_bilhete_ativado : R.string.filtro_bilhete_desativado);
                imageFiltros.setContentDescription(contentDescriptionString);

            }
        }

        float alpha = isAtivado ? 1 : .5f;
        // The animation runs from and to the same alpha, and the listener sets the view's alpha
        // when it ends so the value lasts. Example: disabled gives 0.5.
        AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Define a nova animação
                imageFiltros.setAlpha(isAtivado ? 1 : .5f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        imageFiltros.startAnimation(alphaAnimation);
    }

    // Handler para quando a câmera estiver ociosa, ou seja, quando parar de se mover ou quando o usuário
    // terminar o gesto ( exemplo: arrastar ou zoom)

    private Runnable runnableAtualizaTela = () -> {
        // Camera-idle refresh. It moves the circle to the new target, refreshes both marker kinds,
        // and hides the popup if its sales point (the popup's view id) is no longer among the
        // drawn ones.
        atualizaMakerGps(googleMap.getCameraPosition().target);
        atualizaPontos();
        atualizaSitPass();

        try {
            if (hashMapSitPass != null && !hashMapSitPass.containsKey(infoWindowContainerSitPass.getId())) {
                infoWindowContainerSitPass.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    };

    /**
     * Método para atualizar a tela agendando o runnableAtualizaTela
     */
    private void altualizaTela() {
        // Debounces camera-idle events: each call cancels the pending refresh and schedules a new
        // one 750 ms later. Example: idles at 0 and 400 ms yield a single refresh at 1150 ms.
        handler.removeCallbacks(runnableAtualizaTela);
        handler.postDelayed(runnableAtualizaTela, 750);
    }

    /**
     * Move a câmera para a posição atual do usuário mantendo o zoom.
     *
     * @param latLngPosicaoAtual coordenada da posição atual
     */
    private void atualizarPosicaoAtual(LatLng latLngPosicaoAtual) {
        // Keeps the current zoom and updates the circle before jumping. Failures, such as a null
        // map, are only logged.
        try {
            CameraPosition lastPosition = new CameraPosition.Builder()
                    .target(latLngPosicaoAtual)
                    .zoom(googleMap.getCameraPosition().zoom)
                    .build();

            atualizaMakerGps(latLngPosicaoAtual);

            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(lastPosition));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Chama o método para esconder o teclado e a requisição da pesquisa dos pontos
     */
    private void buscaPontoPesquisa() {
        // The keyboard is hidden first so it does not cover the loading view or the screen opened
        // by the search.
        hideTecladoBuscaPonto();
        fazRequisicaoPontoPesquisa();
    }

    /**
     * Faz a requisição do ponto caso o texto digitado seja um número. Caso contrário abre a tela
     * de busca por endereço com o texto digitado.
     */
    private void fazRequisicaoPontoPesquisa() {
        // A numeric text such as "1234" requests that stop. Anything else, such as a street name,
        // throws NumberFormatException, and the catch opens BuscaEnderecoFragment with the typed
        // text under Constantes.BUSCA_ENDERECO.
        try {
            int idPesquisa = Integer.parseInt(mapaFragment.editBuscaPonto.getText().toString().trim());
            showCarregando();
            mapaFragment.relativeAvisoPontosVenda.setVisibility(View.GONE);
            isCarregandoPontoPesquisa = true;
            pontoRequisicaoServico.obterPontoLinhasRmtc(idPesquisa, sucessoBuscaPontoPesquisa(), erroBuscaPontoPesquisa());
        } catch (Exception t) {
            try {
                if (mapaFragment.getActivity() instanceof MainActivity) {
                    BuscaEnderecoFragment buscaEnderecoFragment = new BuscaEnderecoFragment();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }

                    bundle.putString(Constantes.BUSCA_ENDERECO, mapaFragment.editBuscaPonto.getText().toString());
                    buscaEnderecoFragment.setArguments(bundle);

                    ((MainActivity) mapaFragment.getActivity()).openFragment(buscaEnderecoFragment);
                }
            } catch (Exception e) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Método para fazer a transição para a tela PontosFragment para visualizar os horários de um ponto
     *
     * @param idPontoOnibus Id do ponto de ônibus
     * @param context       Contexto da activity
     */
    public void irParaTelaHorario(Integer idPontoOnibus, Context context) {
        // Opens the schedule screen with the same "Ponto" and "mapa_favorio" arguments used by
        // buscaDetalhesPonto.
        PontosFragment pontosFragment = new PontosFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("Ponto", idPontoOnibus);
        bundle.putBoolean("mapa_favorio", true);
        pontosFragment.setArguments(bundle);
        ((MainActivity) context).openFragment(pontosFragment);
    }

    /**
     * @param idPonto Id do ponto de ônibus
     * @param context Contexto da activity
     * @param latLng  Coordenada do ponto
     */
    public void irParaTelaMapa(Integer idPonto, Context context, LatLng latLng) {
        // Opens a new map screen whose arguments carry the coordinate as "lat"/"lng" along with
        // the stop id.
        MapaFragment mapaFragment = new MapaFragment();
        Bundle bundle = new Bundle();
        bundle.putDouble("lat", latLng.latitude);
        bundle.putDouble("lng", latLng.longitude);
        bundle.putInt("Ponto", idPonto);
        bundle.putBoolean("mapa_favorio", true);
        mapaFragment.setArguments(bundle);
        ((MainActivity) context).openFragment(mapaFragment);
    }

    /**
     * Método para fazer a transição para a tela Mapa para visualizar todos os pontos dentro de um raio on centro
     * sendo o ponto pesquisado.
     *
     * @param context   Contexto da activity
     * @param pontoList List com todos os pontos pesquisado que vem do servidor
     */
    public void mostrarPontosPesquisados(Context context, List<PontoRequisicaoServico.RespostaPontoLinhas> pontoList) {
        MapaFragment mapaFragment = new MapaFragment();
        // The cast requires pontoList to actually be an ArrayList. The list is added to the
        // controller's own bundle, so any earlier keys in it also reach the new fragment.
        ArrayList<PontoRequisicaoServico.RespostaPontoLinhas> parcelable = (ArrayList<PontoRequisicaoServico.RespostaPontoLinhas>) pontoList;

        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putParcelableArrayList("todos_pontos", parcelable);
        mapaFragment.setArguments(bundle);
        ((MainActivity) context).openFragment(mapaFragment);
    }

    /**
     * Listener para quando um marcador é clicado e para quando o mapa é clicado, ao selecionar
     * um marcador para ver os horarios ou um sit para ver informções detalhadas.
     */
    private void listenersMaps() {

        // The InfoMarker tag decides the action. Stops are read from the DAO; when none is found,
        // a placeholder carrying only the id still opens the schedule screen. Returning true
        // consumes the click, so the default info window and camera move do not happen.
        googleMap.setOnMarkerClickListener((marker) -> {
            InfoMarker infoMarker = (InfoMarker) marker.getTag();

            if (infoMarker != null) {
                if (infoMarker.tag.equals("ponto_onibus")) {
                    PontoOnibus pontoOnibus = pontoDao.recuperarPorID(infoMarker.id);
                    if (pontoOnibus != null) {
                        mostraDialogPontoOnibus(pontoOnibus, marker.getPosition());
                    } else {
                        PontoOnibus pontoNaoEncontrado = new PontoOnibus();
                        pontoNaoEncontrado.setId(infoMarker.id);
                        mostraDialogPontoOnibus(pontoNaoEncontrado, marker.getPosition());
                    }
                } else if (infoMarker.tag.equals("sit_pass")) {
                    SitPass sitPass = hashMapSitPass.get(infoMarker.id);
                    mostraDialogSitPass(sitPass, marker.getPosition());
                }
            }
            return true;
        });

        googleMap.setOnMapClickListener((latLng) -> infoWindowContainerSitPass.setVisibility(View.INVISIBLE));

        // A long press moves the radius center to the pressed point and redraws around it, with
        // animation.
        googleMap.setOnMapLongClickListener((latLng) -> {
            infoWindowContainerSitPass.setVisibility(View.INVISIBLE);
            atualizaMakerGps(latLng);
            redesenhaPontos(latLng, true);
        });

        // Without permission this only asks for it. With permission it zooms to 16 at the current
        // target, then marks the device location and animates there. A null location throws after
        // the zoom and is logged. Returning false also lets the default my-location behavior run.
        googleMap.setOnMyLocationButtonClickListener(() -> {
            try {
                if (!PermissoesUtil.isPossuiPermissaoLocalizacao(mapaFragment.getActivity())) {
                    PermissoesUtil.solicitaPermissoesLocalizacao(mapaFragment.getActivity());
                } else {
                    resetTextSearch();
                    Location location = LocationController.getInstance().getLocation();
                    CameraPosition camPos = new CameraPosition.Builder()
                            .target(googleMap.getCameraPosition().target)
                            .zoom(16)
                            .build();
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
                    LatLng atual = new LatLng(location.getLatitude(), location.getLongitude());
                    atualizaMakerGps(atual);
                    redesenhaPontos(atual, true);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(e.getMessage());
            }
            return false;
        });

        // Every camera stop leads to a debounced refresh through altualizaTela.
        googleMap.setOnCameraIdleListener(this::altualizaTela);
    }

    /**
     * A found stop opens its schedule screen and the camera is centered on it. In every case the
     * field is cleared and this request's flag reset.
     */
    private Response.Listener<PontoOnibus> sucessoBuscaPontoPesquisa() {
        return pontoOnibus -> {
            if (pontoOnibus != null) {
                LatLng latLng = new LatLng(pontoOnibus.getGeoPosicao().getLatitude(), pontoOnibus.getGeoPosicao().getLongitude());
                mostraDialogPontoOnibus(pontoOnibus, latLng);
                centralizaPosicao(latLng);
            }
            mapaFragment.editBuscaPonto.setText("");
            isCarregandoPontoPesquisa = false;
            if (!isCarregandoPontosProximos && !isCarregandoSitPassProximos) {//Garante os 2 estão finalizados para esconder o gif de carregamento.
                mapaFragment.linearCarregando.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Trata a resposta do servidor após a chamada do metodo obterPontosProximos. Uma thread
     * consome os pontos e linhas recebidos e, ao terminar, outra thread agenda a atualização
     * dos pontos na tela do mapa.
     *
     * @return listener de sucesso da busca dos pontos próximos
     */
    private Response.Listener<JSONObject> sucessoBuscaPontoProximo() {
        return response -> {
            Thread threadConsomeRespostas = new Thread(() -> {
                try {
                    PontoRequisicaoServico.RespostaPontoProximo respostaServidor = new Gson().fromJson(response.toString(), PontoRequisicaoServico.RespostaPontoProximo.class);
                    PontoLinhaControle pontoLinhaControle = new PontoLinhaControle(context, mainHandler);
                    pontoLinhaControle.consumePontosLinhas(respostaServidor, null, true);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(e.getMessage());
                }
            });


            // join waits for the consumer thread to finish, even if it failed, and the marker
            // refresh is then posted to the main thread, because markers and views are touched
            // there.
            Thread atualizaPontoTela = new Thread(() -> {
                try {
                    threadConsomeRespostas.join();
                    Runnable runnable = () -> {
                        atualizaPontos();
                        isCarregandoPontosProximos = false;
                        if (!isCarregandoSitPassProximos && !isCarregandoPontoPesquisa) { //Garante os 2 estão finalizados para esconder o gif de carregamento.
                            mapaFragment.linearCarregando.setVisibility(View.GONE);
                        }
                    };
                    mainHandler.post(runnable);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(e.getMessage());
                }
            });
            threadConsomeRespostas.start();
            atualizaPontoTela.start();
        };
    }

    private Response.Listener<JSONObject> sucessoBuscaSitPassProximo() {
        return response -> {
            // Parses and stores the sales points off the main thread, then posts a marker refresh
            // only when the response carries data.
            Thread threadAtualizaSitPassRaio = new Thread(() -> {
                try {
                    SitPassRequisicaoServico.RespostaServidor respostaServidor = new Gson().fromJson(response.toString(), SitPassRequisicaoServico.RespostaServidor.class);
                    PontosVendaControle pontosVendaControle = new PontosVendaControle(context, mainHandler);
                    pontosVendaControle.consumePontosDeVendas(respostaServidor, null, true);
                    Handler uiHandler = new Handler(this.context.getMainLooper());
                    uiHandler.post(() -> {
                        // The screen is refreshed once the fetched sales points are stored.
                        if (!respostaServidor.getData().isEmpty()) {
                            atualizaSitPass();
                        }
                    });
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(e.getMessage());
                } finally {
                    // The finally block always posts the flag reset. Both posts go to the main
                    // looper from this thread in order, so the refresh runs before the loading
                    // view is hidden.
                    Handler uiHandlerTempo = new Handler(this.context.getMainLooper());
                    uiHandlerTempo.post(() -> {
                        isCarregandoSitPassProximos = false;
                        if (!isCarregandoPontosProximos && !isCarregandoPontoPesquisa) { //Garante os 2 estão finalizados para esconder o gif de carregamento.
                            mapaFragment.linearCarregando.setVisibility(View.GONE);
                        }
                    });
                }
            });
            threadAtualizaSitPassRaio.start();
        };
    }

    /**
     * On failure only this request's flag is cleared, leaving any existing sales-point markers in
     * place.
     */
    private Response.ErrorListener erroBuscaSitPassProximo() {
        return error -> {
            isCarregandoSitPassProximos = false;
            if (!isCarregandoPontosProximos && !isCarregandoPontoPesquisa) {//Garante que os 2 estão finalizados para esconder o gif de carregamento.
                mapaFragment.linearCarregando.setVisibility(View.GONE);
            }
        };
    }

    private Response.ErrorListener erroBuscaPontoPesquisa() {
        return error -> {
            // Shows the request's error message in a dialog, then clears the field and the flag.
            DialogUtils.exibirDialogAviso(context, context.getResources().getString(R.string.atencao), error.getMessage());
            mapaFragment.editBuscaPonto.setText("");
            isCarregandoPontoPesquisa = false;
            if (!isCarregandoPontosProximos && !isCarregandoSitPassProximos) {//Garante os 2 estão finalizados para esconder o gif de carregamento.
                mapaFragment.linearCarregando.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Caso o usuário clique no botão voltar do celular.
     *
     * @return Se o botão de voltar foi tratado ou não.
     */
    public boolean onBackPressed() {
        // Esconde o campo de busca
        if (mapaFragment.relativeEdit.getVisibility() == View.VISIBLE) {
            // Only an open search box is handled here; an open list or popup is left to the
            // caller.
            mapaFragment.relativeEdit.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * No destroy da view do fragmento's é necessário destruir os handlers para que não haja
     * Vazamento de memoria.
     */
    public void destroyInfoWindowSitPass() {
        // Stops the 16 ms popup loop and detaches the layout listener when the fragment's view
        // goes away. Each does nothing if it was never set up (no loop with accessibility active).
        if (infoWindowLayoutListenerSitPass != null) {
            infoWindowContainerSitPass.getViewTreeObserver().removeGlobalOnLayoutListener(infoWindowLayoutListenerSitPass);
        }
        if (handlerDialogSitPass != null) {
            handlerDialogSitPass.removeCallbacks(positionUpdaterRunnableSitPass);
            // Reset to null so that a second call skips this block.
            handlerDialogSitPass = null;
        }
    }

    /**
     * Clears the whole map and shows one marker per search result, with coordinates and ids parsed
     * from strings. These markers are not put in mMarkersPontos, so later refreshes with the
     * filters off leave them on the map.
     */
    public void mostrarMarketsCenter(ArrayList<PontoRequisicaoServico.RespostaPontoLinhas> pontosLinhasList) {
        if (googleMap != null) {
            googleMap.clear();

            mMarkersPontos.clear();
            listPontoNoRaio.clear();

            List<Marker> markersList = new ArrayList<>();

            for (PontoRequisicaoServico.RespostaPontoLinhas pontoLinha : pontosLinhasList) {
                LatLng latLng = new LatLng(Double.parseDouble(pontoLinha.getLatitude()), Double.parseDouble(pontoLinha.getLongitude()));
                Marker marker = googleMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker))
                        .title(pontoLinha.getIdPontoParada())
                        .visible(true)
                        .position(latLng)
                );
                marker.setTag(new InfoMarker("ponto_onibus", Integer.parseInt(pontoLinha.getIdPontoParada())));
                markersList.add(marker);
            }

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (Marker marker : markersList) {
                builder.include(marker.getPosition());
            }

            // newLatLngBounds with 150 px padding needs the map's size, so the animation waits for
            // the map-loaded callback. An empty result list makes build throw here.
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 150);
            googleMap.setOnMapLoadedCallback(() -> googleMap.animateCamera(cameraUpdate));
            // Both filters are switched off for this controller only, without saving, so later
            // refreshes add no nearby markers.
            filtroPonto = false;
            filtroBilhete = false;
        }
    }

    /**
     * Acao do click em um item da lista de filtros
     *
     * @param idPonto id do ponto selecionado na lista
     */
    private void buscaDetalhesPonto(int idPonto) {
        // The list-click path opens the same schedule screen as a marker click, but without saving
        // the stop locally.
        Fragment fragment = new PontosFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("Ponto", idPonto);
        bundle.putBoolean("mapa_favorio", true);
        fragment.setArguments(bundle);
        ((MainActivity) context).openFragment(fragment);
    }

    /**
     * Aplica a animação de rotação na imagem da seta.
     *
     * @param rotation  ângulo final da rotação
     * @param animation se a rotação deve ser animada
     */
    private void rotateSeta(float rotation, boolean animation) {
        // The rotation always starts at 0, so 0 means closed and 180 means open. setFillAfter
        // keeps the final angle, and without the animate flag no duration is set.
        RotateAnimation anim = new RotateAnimation(0.0f, rotation,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        if (animation) {
            anim.setDuration(300);
        }

        anim.setFillAfter(true);
        mapaFragment.imagemSeta.startAnimation(anim);
    }

    private void hideTecladoBuscaPonto() {
        // Posted to the current thread's looper so the keyboard is hidden after the current input
        // event finishes.
        new Handler().post(keyboardHide);
    }

    private Runnable keyboardHide = () -> {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mapaFragment.editBuscaPonto.getApplicationWindowToken(), 0);
    };

    /**
     * Geralmente após atualizar os pontos de um raio caso o usuario queria ver a lista de pontos de onibus
     * o adapter é chamado para atualizar a mesma.
     */
    private void setAdapterDrawerBottom(boolean force) {
        // Rebuilds the list only while it is visible, or when forced. centroTela is updated on the
        // calling thread before the worker starts, and each call starts a new worker.
        if (mapaFragment.containerLista.getVisibility() == View.VISIBLE || force) {
            centroTela.setLatitude(((MainActivity) context).getLatLngPosicaoAtual().latitude);
            centroTela.setLongitude(((MainActivity) context).getLatLngPosicaoAtual().longitude);
            new Thread(runnableListUpdate).start();
        }
    }

    /**
     * @param latLng Coordenada obtida quando por click ou long click.
     */
    public void atualizaMakerGps(LatLng latLng) {
        ((MainActivity) context).setLatLngPosicaoAtual(latLng);
        // Moves only the shared position and the radius circle; no marker is drawn for it.
        desenhaCirculo(latLng);
    }

    /**
     * With the filter on, the markers are rebuilt from local data; with it off, every sales-point
     * marker and the in-radius list are dropped.
     */
    private void atualizaSitPass() {
        if (filtroBilhete) {
            mostraSitPassVenda();
        } else {
            for (Marker market : mMarkersSitPass.values()) {
                market.remove();
            }

            mMarkersSitPass.clear();
            listSitPassRaio.clear();
        }
    }

    /**
     * Same switch as atualizaSitPass, applied to stop markers and listPontoNoRaio.
     */
    private void atualizaPontos() {
        if (filtroPonto) {
            mostraPontosDeOnibus();
        } else {
            for (Marker market : mMarkersPontos.values()) {
                market.remove();
            }

            mMarkersPontos.clear();
            listPontoNoRaio.clear();
        }
    }

    /**
     * The center is the camera target, or MainActivity's position when there is no map. Outside
     * the area accepted by isDentroGoianiaMetropole only the list is rebuilt.
     */
    private void mostraPontosDeOnibus() {
        LatLng latLngMetade = null;
        if (googleMap != null) {
            latLngMetade = googleMap.getCameraPosition().target;
        } else {
            latLngMetade = ((MainActivity) context).getLatLngPosicaoAtual();
        }
        listPontoNoRaio.clear();
        if (latLngMetade != null && StaticsUtils.isDentroGoianiaMetropole(latLngMetade)) {
            // A bounding box for the radius in meters narrows the SQL query, and isDentroRaio then
            // keeps only the stops inside the circle.
            LatLngBounds latLngBounds = StaticsUtils.boundsWithCenterAndLatLngDistance(latLngMetade, getRaio() * 1000);
            String stringDb = getQueryPontosDeOnibus(latLngBounds.northeast, latLngBounds.southwest);
            List<PontoOnibus> listaPontoOnibus = pontoDao.recuperarPorQuery(stringDb);
            HashMap<Integer, PontoOnibus> pontosOnibusNoRaio = new HashMap<>();
            for (PontoOnibus pontoOnibus : listaPontoOnibus) {
                if (pontoOnibus.getGeoPosicao() != null) {
                    LatLng latLng = new LatLng(pontoOnibus.getGeoPosicao().getLatitude(), pontoOnibus.getGeoPosicao().getLongitude());
                    if (isDentroRaio(latLng)) {
                        // Each stop in the circle gets its line records from pontoLinhaDao,
                        // matched on "numero_ponto".
                        pontoOnibus.setPontoLinha(pontoLinhaDao.recuperaPorParametro("numero_ponto", String.valueOf(pontoOnibus.getId())));
                        listPontoNoRaio.add(pontoOnibus);
                        String titlePonto = "Ponto de ônibus " + pontoOnibus.getId();
                        // Under accessibility the list is filled but no markers are added. The map
                        // of kept ids therefore stays empty, and the marker removal below is
                        // skipped.
                        if (!AccessibilityUtil.isAccessibilityActive(mapaFragment.getContext())) {
                            addMarkerPontos(latLng, pontoOnibus.getId(), titlePonto);
                            pontosOnibusNoRaio.put(pontoOnibus.getId(), pontoOnibus);
                        }
                    }
                }
            }

            if (!AccessibilityUtil.isAccessibilityActive(mapaFragment.getContext())) {
                removerPontos(pontosOnibusNoRaio);
            }
            // Fetches again on first use, when the radius grows, or after a move of 250 m or more.
            // Example: a center 300 m from the last request triggers a fetch, while 100 m with the
            // same radius does not.
            if (ultimaPosicao == null || ultimoRaio < getRaio()
                    || StaticsUtils.getDistanciaDoisGeoPoints(new GeoPosicao(ultimaPosicao), new GeoPosicao(latLngMetade)) >= 250) {
                buscaProximosPontos(false);
            }
            //Atualiza o adapter dos pontos
            setAdapterDrawerBottom(false);
        } else {
            //Atualiza o adapter dos pontos e sitpass
            setAdapterDrawerBottom(false);
        }
    }

    /**
     * Keys are collected first and removed in a second pass, because removing from mMarkersPontos
     * while iterating its keySet would throw ConcurrentModificationException.
     */
    private void removerPontos(HashMap<Integer, PontoOnibus> pontosOnibusNoRaio) {
        List<Integer> keysParaRemover = new ArrayList<>();
        for (Integer key : mMarkersPontos.keySet()) {
            if (!pontosOnibusNoRaio.containsKey(key)) {
                keysParaRemover.add(key);
            }
        }

        for (Integer key : keysParaRemover) {
            mMarkersPontos.get(key).remove();
            mMarkersPontos.remove(key);
        }
    }

    /**
     * Southwest values come first because BETWEEN expects the lower bound first. The coordinates
     * are appended as plain doubles.
     */
    private String getQueryPontosDeOnibus(LatLng norteste, LatLng sudoeste) {
        StringBuilder stringQuery = new StringBuilder();
        stringQuery.append("SELECT * FROM ");
        stringQuery.append("PONTO ");
        stringQuery.append("WHERE (lat BETWEEN ");
        stringQuery.append(sudoeste.latitude);
        stringQuery.append(" AND ");
        stringQuery.append(norteste.latitude);
        stringQuery.append(") AND (lon BETWEEN ");
        stringQuery.append(sudoeste.longitude);
        stringQuery.append(" AND ");
        stringQuery.append(norteste.longitude);
        stringQuery.append(")");

        return stringQuery.toString();
    }

    /**
     * Works like mostraPontosDeOnibus, for sales points. In addition, it checks each stored
     * record's update date.
     */
    private void mostraSitPassVenda() {
        LatLng latLngMetade = null;

        boolean isPassouUmDia = false;

        if (googleMap != null) {
            latLngMetade = googleMap.getCameraPosition().target;
        } else {
            latLngMetade = ((MainActivity) context).getLatLngPosicaoAtual();
        }

        this.listSitPassRaio.clear();

        if (latLngMetade != null && StaticsUtils.isDentroGoianiaMetropole(latLngMetade)) {
            LatLngBounds latLngBounds = StaticsUtils.boundsWithCenterAndLatLngDistance(latLngMetade, getRaio() * 1000);
            String queryPontosDeVenda = getStringQueryPontosDeVenda(latLngBounds.northeast, latLngBounds.southwest);
            List<SitPass> listaSitPass = sitPassDao.recuperarPorQuery(queryPontosDeVenda);
            hashMapSitPass = new HashMap<>();
            for (SitPass sitPass : listaSitPass) {

                LatLng latLng;

                sitPass.getDateAtualizacao();
                // If any record is more than a day old, the whole table is deleted and a forced
                // fetch follows. The loop still finishes over the list already read.
                if (StaticsUtils.isPassouUmDia(sitPass.getDateAtualizacao())) {
                    isPassouUmDia = true;
                    sitPassDao.deletarTodos();
                }

                if (sitPass.getGeoPosicao() != null) {
                    latLng = new LatLng(sitPass.getGeoPosicao().getLatitude(), sitPass.getGeoPosicao().getLongitude());
                    if (isDentroRaio(latLng)) {
                        listSitPassRaio.add(sitPass);
                        String titleSitPass = "Ponto de Venda " + sitPass.getNomeFantasia();
                        if (!AccessibilityUtil.isAccessibilityActive(mapaFragment.getContext())) {
                            addMarkerSitPass(latLng, sitPass.getId(), titleSitPass);
                            hashMapSitPass.put(sitPass.getId(), sitPass);
                        }
                    }
                }
            }

            if (!AccessibilityUtil.isAccessibilityActive(mapaFragment.getContext())) {
                List<Integer> keysToRemove = new ArrayList<>();

                for (Integer key : mMarkersSitPass.keySet()) {
                    if (!hashMapSitPass.containsKey(key)) {
                        keysToRemove.add(key);
                    }
                }

                for (Integer key : keysToRemove) {
                    mMarkersSitPass.get(key).remove();
                    mMarkersSitPass.remove(key);
                }
            }

            if (ultimaPosicaoSitPass == null ||
                    (StaticsUtils.getDistanciaDoisGeoPoints(new GeoPosicao(ultimaPosicaoSitPass), new GeoPosicao(latLngMetade)) >= 250) ||
                    (ultimoRaioSitPass < getRaio())) {
                // The float equality checks hold because the radius is only ever set from the
                // literals 0.25f, 0.5f and 1f. At 0.25 no sales-point request is sent.
                if (getRaio() == 0.5f) {
                    buscaProximoSitPass(isPassouUmDia);
                } else if (getRaio() == 1.0f) {
                    buscaProximoSitPass(isPassouUmDia);
                } else {
                    //Atualiza o adapter dos pontos e sitpass
                    setAdapterDrawerBottom(false);
                }
            } else {
                //Atualiza o adapter dos pontos e sitpass
                setAdapterDrawerBottom(false);
            }

            // The warning shows when the filter is on, the box query found nothing and the radius
            // is below 1. Example: an empty result at 0.5 km shows it, while at 1 km it stays
            // hidden.
            mapaFragment.relativeAvisoPontosVenda.setVisibility(filtroBilhete && listaSitPass.isEmpty() && getRaio() < 1 ? View.VISIBLE : View.GONE);
        } else {
            //Atualiza o adapter dos pontos e sitpass
            setAdapterDrawerBottom(false);
        }
    }

    /**
     * Same box query as getQueryPontosDeOnibus, against the SITPASS table.
     */
    private String getStringQueryPontosDeVenda(LatLng norteste, LatLng sudoeste) {
        StringBuilder stringQuery = new StringBuilder();
        stringQuery.append("SELECT * FROM ");
        stringQuery.append("SITPASS ");
        stringQuery.append("WHERE (lat BETWEEN ");
        stringQuery.append(sudoeste.latitude);
        stringQuery.append(" AND ");
        stringQuery.append(norteste.latitude);
        stringQuery.append(") AND (lon BETWEEN ");
        stringQuery.append(sudoeste.longitude);
        stringQuery.append(" AND ");
        stringQuery.append(norteste.longitude);
        stringQuery.append(")");

        return stringQuery.toString();
    }

    /**
     * Adds at most one marker per stop id, and the InfoMarker tag lets the click listener route
     * it.
     */
    private void addMarkerPontos(LatLng latLng, int id, String title) {
        if (!this.mMarkersPontos.containsKey(id)) {
            if (googleMap != null) {
                Marker markerPontoOnibus = googleMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker))
                        .title(title)
                        .visible(true)
                        .position(latLng)
                );
                markerPontoOnibus.setTag(new InfoMarker("ponto_onibus", id));
                mMarkersPontos.put(id, markerPontoOnibus);
            }
        }
    }

    /**
     * Adds at most one marker per sales-point id, tagged "sit_pass" for the click listener.
     */
    private void addMarkerSitPass(LatLng latLng, int id, String title) {
        if (googleMap != null && !this.mMarkersSitPass.containsKey(id)) {
            Marker marketSitpass = googleMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_sitpass_marker))
                    .title(title)
                    .visible(true)
                    .position(latLng)
            );
            marketSitpass.setTag(new InfoMarker("sit_pass", id));
            mMarkersSitPass.put(id, marketSitpass);
        }
    }

    /**
     * The animation runs asynchronously, so the refresh below uses the camera target at call time.
     * The camera-idle refresh after the animation updates the markers again for the new target.
     */
    public void redesenhaPontos(LatLng latLng, boolean animar) {
        if (googleMap != null && animar) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }

        atualizaPontos();
        atualizaSitPass();
    }

    /**
     * Keeps a single circle: the old one is removed before the new one is added. Its radius is
     * getRaio in meters, for example 0.5 km gives 500 m.
     */
    private void desenhaCirculo(LatLng position) {
        if (googleMap != null) {
            if (circuloRaio != null) {
                circuloRaio.remove();
            }

            circuloRaio = googleMap.addCircle(new CircleOptions()
                    .center(position)
                    .fillColor(ContextCompat.getColor(context, R.color.azul_transparente_raio))
                    .radius(getRaio() * 1000)
                    .strokeWidth(1)
                    .strokeColor(ContextCompat.getColor(context, R.color.azul_transparente))
            );
        }
    }

    /**
     * distanceBetween writes the distance in meters to distances[0]. Example: a stop 480 m from
     * the center with a 500 m circle counts as inside.
     */
    private boolean isDentroRaio(LatLng latLng) {
        float[] distances = new float[2];
        if (circuloRaio != null) {
            Location.distanceBetween(latLng.latitude, latLng.longitude,
                    circuloRaio.getCenter().latitude, circuloRaio.getCenter().longitude, distances);
        }
        return circuloRaio == null || distances[0] <= circuloRaio.getRadius();
    }

    private String dropSitpass() {
        return "TRUNCATE TABLE SITPASS;";
    }

    /**
     * Tag stored on each marker, pairing the kind ("ponto_onibus" or "sit_pass") with the item id.
     */
    private class InfoMarker {
        private final String tag;
        private final int id;

        InfoMarker(String tag, int id) {
            this.tag = tag;
            this.id = id;
        }
    }

    /**
     * Main-thread loop that keeps the popup's bottom-center on trackedPosition while the popup is
     * visible.
     */
    private class PositionUpdaterRunnable implements Runnable {
        private int lastXPosition = Integer.MIN_VALUE;
        private int lastYPosition = Integer.MIN_VALUE;
        private Handler handler;
        private AbsoluteLayout.LayoutParams layoutParams;
        private View view;

        private PositionUpdaterRunnable(Handler handler, AbsoluteLayout.LayoutParams
                layoutParams, View view) {
            this.handler = handler;
            this.layoutParams = layoutParams;
            this.view = view;
        }

        @Override
        public void run() {
            // The next run is scheduled before any work, so the loop continues until
            // destroyInfoWindowSitPass removes the callback.
            this.handler.postDelayed(this, POPUP_POSITION_REFRESH_INTERVAL);

            if (trackedPosition != null && view.getVisibility() == View.VISIBLE)

            {
                Projection projection = googleMap.getProjection();
                Point point = projection.toScreenLocation(trackedPosition);
                // The layout is rewritten only when the projected point has moved. The last
                // positions start at Integer.MIN_VALUE, so the first visible run always applies.
                if (this.lastXPosition != point.x || this.lastYPosition != point.y) {
                    this.layoutParams.x = point.x - popupXOffset;
                    this.layoutParams.y = point.y - popupYOffset;
                    this.view.setLayoutParams(layoutParams);

                    this.lastXPosition = point.x;
                    this.lastYPosition = point.y;
                }
            }
        }
    }

    /**
     * OnGlobalLayoutListener that gets the Popup's dimensions and calculates the offsets
     * when its layout is changed.
     */
    private class InfoWindowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private View view;

        private InfoWindowLayoutListener(View view) {
            this.view = view;
        }

        @Override
        public void onGlobalLayout()

        {
            // Example: a popup 200 px wide and 120 px tall gives offsets 100 and 120, so a point
            // at (540, 900) places the popup at (440, 780).
            popupXOffset = view.getWidth() / 2;
            popupYOffset = view.getHeight();
        }
    }
}
