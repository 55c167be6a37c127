/*
 * Main screen of the app, built on the inherited sliding menu: it turns menu choices, deep links,
 * stored alarms and pending push messages into fragment screens opened through openFragment.
 * onCreate sets up the status bar and listeners, then runAfterStart loads the user and the start
 * page; after that the FCM token request leads to verificarUsuario, which sends the user to the
 * server and retries every 10 seconds on failure. The activity also holds trip-planning state that
 * fragments read and write through its getters and setters: origin and destination addresses,
 * chosen route, my-location flags, search radius and current position. onResume rechecks stop
 * updates, alarms and push messages each time the screen returns.
 */
package br.com.qualevex.amip002.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.fragment_activity.AlarmesFragment;
import br.com.qualevex.amip002.activities.fragment_activity.BuscaEnderecoFragment;
import br.com.qualevex.amip002.activities.fragment_activity.CompreSitPassFragment;
import br.com.qualevex.amip002.activities.fragment_activity.ConectarWifiAcessoFragment;
import br.com.qualevex.amip002.activities.fragment_activity.ConectarWifiNewFragment;
import br.com.qualevex.amip002.activities.fragment_activity.ConectarWifiVideoFragment;
import br.com.qualevex.amip002.activities.fragment_activity.ConfiguracoesFragment;
import br.com.qualevex.amip002.activities.fragment_activity.DadosWifiFragment;
import br.com.qualevex.amip002.activities.fragment_activity.FaleConoscoFragment;
import br.com.qualevex.amip002.activities.fragment_activity.FavoritoFragment;
import br.com.qualevex.amip002.activities.fragment_activity.MapaAcompanhamentoFragment;
import br.com.qualevex.amip002.activities.fragment_activity.MapaFragment;
import br.com.qualevex.amip002.activities.fragment_activity.PlanejeSuaViagemFragment;
import br.com.qualevex.amip002.activities.fragment_activity.PoliticaPrivacidadeFragment;
import br.com.qualevex.amip002.activities.fragment_activity.PontosFragment;
import br.com.qualevex.amip002.activities.fragment_activity.SecurityWomanFragment;
import br.com.qualevex.amip002.activities.fragment_activity.SobreFragment;
import br.com.qualevex.amip002.activities.fragment_activity.TrajetoEscolhidoFragment;
import br.com.qualevex.amip002.activities.modelActivity.ActivitySlidingMenu;
import br.com.qualevex.amip002.controles.FotoControler;
import br.com.qualevex.amip002.controles.PossuiAtualizacaoPontoControler;
import br.com.qualevex.amip002.enums.MenuEnum;
import br.com.qualevex.amip002.modelos.Alarme;
import br.com.qualevex.amip002.modelos.PlanejarViagemModel;
import br.com.qualevex.amip002.modelos.Usuario;
import br.com.qualevex.amip002.servicos.firebase.FirebaseToken;
import br.com.qualevex.amip002.servicos.rmtc.CadastroRequisicaoServico;
import br.com.qualevex.amip002.sql.dao.AlarmeDao;
import br.com.qualevex.amip002.sql.dao.UsuarioDao;
import br.com.qualevex.amip002.sql.dao.UsuarioWifiDao;
import br.com.qualevex.amip002.util.Constantes;
import br.com.qualevex.amip002.util.DialogUtils;
import br.com.qualevex.amip002.util.PermissoesUtil;
import br.com.qualevex.amip002.util.StaticsUtils;
import br.com.qualevex.amip002.util.StringsUtils;
import br.com.cyderio.framework.utils.volley.VolleyHelper;
import br.com.cyderio.framework.models.Endereco;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;
import java.util.Objects;

public class MainActivity extends ActivitySlidingMenu implements BuscaEnderecoFragment.EnderecoAtual {

    /**
     * Created only when relativeFoto exists, so it stays null on layouts without the menu photo;
     * the photo click listener is registered under the same condition.
     */
    private FotoControler fotoControler;

    /**
     * Tells the address search whether it is filling origin or destination; null is read as
     * Constantes.ORIGEM by getOrigemOuDestino.
     */
    private String origemOuDestino;
    private boolean isMyLocationOrigem;
    private boolean isMyLocationDestino;
    private PossuiAtualizacaoPontoControler possuiAtualizacaoPontoControler;
    private PlanejarViagemModel.Route routeEscolhido;
    private UsuarioWifiDao usuarioWifiDao;
    /**
     * Replaced by each exibirProgressDialogTrajetoria call; dismissDialogBuscaTrajetorias closes
     * whichever dialog was stored last.
     */
    private ProgressDialog progressDialog;
    /**
     * Search radius shared with fragments through getRaio and setRaio, 0.5 until a fragment
     * changes it.
     */
    protected float raio = .5f;
    /**
     * Stays null until a fragment sets it; getLatLngPosicaoAtual returns a fixed fallback
     * coordinate while it is null.
     */
    protected LatLng latLngPosicaoAtual;

    /**
     * Set to true by both buttons of the first-login dialog and reset to false by
     * openDialogAppSorte.
     */
    private boolean showDialogPromocao = false;


    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // super.onCreate must run first because the inherited menu views (relativeFoto,
        // btnSairTxt, nomeUsuario) used below come from the base activity.
        super.onCreate(savedInstanceState);

        configureStatusBar();
        possuiAtualizacaoPontoControler = new PossuiAtualizacaoPontoControler(this);

        // Listeners are attached before runAfterStart, which may open fragments and start another
        // activity.
        onClickListeners();

        runAfterStart(savedInstanceState);

        // VERIFICANDO O USUÁRIO
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // The user is verified whether or not a token was obtained; the token is stored
                // first only on success, so the request can include it.
                if (!task.isSuccessful()) {
                    verificarUsuario();
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();

                FirebaseToken.getInstance().setToken(token);
                verificarUsuario();
            }
        });

        firebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);

    }

    private void verificarUsuario() {
        // Sends the current user to the server; success updates the menu with the server's copy
        // and failure schedules another attempt.
        new CadastroRequisicaoServico(this).enviarDados(user, this::onUsuarioVerificado, this::onFalhaVerificarUsuario);
    }

    private void onUsuarioVerificado(Usuario usuario) {
        // A null response leaves the menu showing the locally loaded user.
        if (usuario != null){

            setaDadosUsuario(usuario);
        }

    }

    /**
     * Each failure posts one new attempt 10000 ms later (1000 * 10), so attempts go on every 10
     * seconds until one succeeds.
     */
    private void onFalhaVerificarUsuario(VolleyError error) {
        // INFO - adicionando rotina para verificar novamente o usuário em 10 segundos
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                verificarUsuario();
            }
        }, 1000 * 10);
    }

    private void runAfterStart(final Bundle savedInstanceState) {
        // Must exist before verificaIntent below, since isPossuiUsuarioCadastrado reads Wi-Fi
        // users through it.
        usuarioWifiDao = new UsuarioWifiDao(this);

        if (relativeFoto != null){
            fotoControler = new FotoControler(this, relativeFoto.findViewById(R.id.foto_usuario));
        }

        final Bundle extras = getIntent().getExtras();
        // Name and photo URL passed by the launching activity take priority over the stored user;
        // "UrlFoto" is read only when "Nome" is present.
        if (extras != null && extras.containsKey("Nome")){
            user.setStrNome(extras.getString("Nome"));
            user.setStrUrlFoto(extras.getString("UrlFoto"));
        }

        // Clears the fragment list and opens the start page chosen by the user's favourite-page
        // setting.
        verificaPaginaInicial();

        setaDadosUsuario(user);

        // Deep links are handled only on a fresh start, not after recreation, and not when the
        // caller set conectando_wifi to true, since that caller has just come through the Wi-Fi
        // login flow.
        if (
            savedInstanceState == null &&
                !(
                    extras != null &&
                        extras.containsKey("conectando_wifi") && extras.getBoolean("conectando_wifi", false)
                )
        ) verificaIntent(getIntent());

        // Persists the user right away, so the name and photo taken from the extras are saved too.
        salvaStatusUsuarioAtual();
    }

    private void configureStatusBar() {
        // INFO - o flag faz com que o background do status bar seja desenhado
        Window w = getWindow();
        // The flag is needed for setStatusBarColor to take effect.
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(androidx.core.content.ContextCompat.getColor(this,
            R.color.azul_facebook));
    }

    public LatLng getLatLngPosicaoAtual() {
        // Fragments always get a non-null position: the stored one, or the fixed fallback
        // coordinate before any position is set.
        return latLngPosicaoAtual == null ? new LatLng(-16.6821357, -49.2598071) : latLngPosicaoAtual;
    }

    public void setLatLngPosicaoAtual(LatLng latLngPosicaoAtual) {
        this.latLngPosicaoAtual = latLngPosicaoAtual;
    }

    public boolean isPossuiLocalDefinidoGps() {
        // Reads achouGeopointGps, a field inherited from the base activity.
        return achouGeopointGps;
    }

    public void setPossuiLocalDefinidoGps(boolean possuiLocalDefinidoGps) {
        this.achouGeopointGps = possuiLocalDefinidoGps;
    }

    public boolean isMyLocationOrigem() {
        return isMyLocationOrigem;
    }

    public void setMyLocationOrigem(boolean myLocationOrigem) {
        isMyLocationOrigem = myLocationOrigem;
    }

    public boolean isMyLocationDestino() {
        return isMyLocationDestino;
    }

    public float getRaio() {
        return raio;
    }

    public void setRaio(float raio) {
        this.raio = raio;
    }

    public void setRouteEscolhido(PlanejarViagemModel.Route routeEscolhido) {
        this.routeEscolhido = routeEscolhido;
    }

    public PlanejarViagemModel.Route getRouteEscolhido() {
        return this.routeEscolhido;
    }

    public Endereco getEnderecoDestino() {
        return enderecoDestino;
    }

    public Endereco getEnderecoOrigem() {
        return enderecoOrigem;
    }

    public void setEnderecoDestino(Endereco enderecoDestino) {
        this.enderecoDestino = enderecoDestino;
    }

    public void setEnderecoOrigem(Endereco enderecoOrigem) {
        this.enderecoOrigem = enderecoOrigem;
    }

    public void setOrigemOuDestino(String origemOuDestino) {
        this.origemOuDestino = origemOuDestino;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Deep links that arrive while the activity is already running go through the same
        // handling as on creation.
        verificaIntent(intent);
    }

    /**
     * Acts only on a data URI whose host is "wifi", compared without case. When no stored user has
     * logado equal to 1, it opens LoginActivity with conectando_wifi set to true and finishes this
     * activity. When a logged user exists, the Wi-Fi screens open: the CPF and birth date form
     * first, while no Wi-Fi user is stored.
     */
    private void verificaIntent(Intent intent) {
        final Uri data = intent.getData();
        if (data != null) {
            final String url_tipo = data.getHost();
            if (!StringsUtils.isNullOrEmpty(url_tipo) && url_tipo.equalsIgnoreCase("wifi")) {
                final UsuarioDao usuarioDao = new UsuarioDao(this);
                // Looks for stored users whose logado column equals "1"; an empty list means
                // nobody is logged in.
                final List<Usuario> usuarios = usuarioDao.recuperaPorParametro("logado", String.valueOf(1));
                if (usuarios.size() <= 0) {
                    Intent intentLogin = new Intent(this, LoginActivity.class);
                    Bundle parametros = new Bundle();
                    parametros.putBoolean("conectando_wifi", true);
                    // The original data URI is passed on so the login screen can continue the
                    // Wi-Fi flow after login.
                    intentLogin.putExtras(parametros).setData(data);
                    startActivity(intentLogin);
                    // Finishing removes this activity from the back stack, so LoginActivity takes
                    // its place.
                    finish();
                } else openFragment(isPossuiUsuarioCadastrado() ? new ConectarWifiNewFragment() : new DadosWifiFragment());
            }
        }
    }

    /**
     * Shows the first-login notice about stops once per install: the flag is written as false
     * before the dialog appears, so it is not shown again even if the app closes while it is open.
     * Yes opens settings, No and any later call go to openDialogAppSorte; exceptions are printed
     * and ignored.
     */
    public void chamaDialogAvisoPrimeiraVez() {

        try{

            SharedPreferences preferences = getSharedPreferences("primeira_vez_login", MODE_PRIVATE);

            if (preferences.getBoolean("primeira_vez_login", true)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("primeira_vez_login", false);
                editor.apply();

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.aviso));
                builder.setMessage(getResources().getString(R.string.aviso_primeiro_login_pontos));
                // Not cancelable, so the user must press one of the two buttons.
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showDialogPromocao = true;
                            updateFragment(MenuEnum.CONFIGURACOES);
                        }


                    });

                builder.setNegativeButton(android.R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showDialogPromocao = true;
                            openDialogAppSorte(false);
                        }
                    });
                builder.show();

            }else{

                showDialogPromocao = true;

                openDialogAppSorte(false);

            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // VolleyHelper is initialized on every resume, before anything loads images through its
        // ImageLoader.
        VolleyHelper.init(this);

        possuiAtualizacaoPontoControler.verificaSePossuiAtualizacao();

        // Alarms are checked before preferences, so a fired alarm opens its stop screen before any
        // pending notice dialog appears.
        verificaAlarms();

        configurePreferences();

        openDialogAppSorte(false);
    }


    /**
     * Opens the primeira_app_sorte preferences and clears showDialogPromocao; the argument does
     * not change what it does.
     */
    private void openDialogAppSorte(boolean isCofigPromocao){

        getSharedPreferences("primeira_app_sorte", MODE_PRIVATE);

        showDialogPromocao = false;
    }

    /**
     * A stored push message takes priority: it is shown once and then overwritten with "" so later
     * resumes skip it. Only when there is no message does the stop-update notice get a chance, and
     * only if stops and lines were downloaded, an update exists and the notice has not been shown
     * yet.
     */
    private void configurePreferences() {
        SharedPreferences p = StaticsUtils.getGCMPreferencesPush(this);
        if (p != null && p.contains("push_mensagem") && !StringsUtils.isNullOrEmpty(p.getString(
            "push_mensagem", ""))) {
            // Writes a breadcrumb to the crash log before showing the push message.
            FirebaseCrashlytics.getInstance().log("ERRO_DESCONHECIDO");
            DialogUtils.exibirDialogAviso(this,
                getResources().getString(R.string.notificacao),
                p.getString("push_mensagem", getResources().getString(R.string.erro_desconhecido)));

            // reseta o valor para vazio
            SharedPreferences.Editor editor = p.edit();
            editor.putString("push_mensagem", "");
            editor.apply();
        } else if (this.cadastroBancoServico.isFezDowloadPontosLinhas() && StaticsUtils.isPossuiAtualizacaoPontos(
            this) && !StaticsUtils.isMostrouAvisoAtualizacaoPontos(this)) mostraDialogPrecisaAtualizacaoPontos();
    }

    /**
     * Handles at most one fired alarm per call: the first row still flagged is cleared and saved
     * before its stop screen opens, so it does not fire again on the next resume. Other flagged
     * alarms are left for later resumes.
     */
    private void verificaAlarms() {
        final AlarmeDao dao = new AlarmeDao(this);
        final List<Alarme> alarmes = dao.recuperaPorParametro("disparar_alarme",
            String.valueOf(1));
        for (Alarme alarme : alarmes) {
            // Rechecks the flag on the loaded model in addition to the query filter.
            if (!alarme.isDispararAlarme()) continue;
            alarme.setDispararAlarme(false);
            dao.salvar(alarme);
            final Bundle b = new Bundle();
            // Example: an alarm for stop 123 on line "001" opens PontosFragment with Ponto 123,
            // Linha "001" and mapa_favorio true.
            b.putInt("Ponto", alarme.getNumeroPonto());
            b.putString("Linha", alarme.getNumerolinha());
            b.putBoolean("mapa_favorio", true);
            final PontosFragment f = new PontosFragment();
            f.setArguments(b);
            openFragment(f);
            break;
        }
    }

    private void mostraDialogPrecisaAtualizacaoPontos() {
        // Marked as shown before display, so the notice appears once even if it is dismissed
        // without an answer.
        StaticsUtils.setMostrouAvisoAtualizacaoPontos(true, this);

        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setIcon(androidx.core.content.ContextCompat.getDrawable(this,
            android.R.drawable.ic_dialog_alert));
        alert.setTitle(getResources().getString(R.string.atencao));
        alert.setMessage(getString(R.string.aviso_novas_atualizacoes_ponto_linha));
        alert.setButton(AlertDialog.BUTTON_POSITIVE,
            getResources().getString(R.string.sim),
            (dialog, which) -> updateFragment(MenuEnum.CONFIGURACOES));
        alert.setButton(AlertDialog.BUTTON_NEGATIVE,
            getResources().getString(R.string.nao),
            (dialog, which) -> dialog.dismiss());
        alert.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the user again when the activity is destroyed, keeping changes made while it was
        // open.
        salvaStatusUsuarioAtual();
    }

    public void salvaStatusUsuarioAtual() {
        // Writes the in-memory user through the inherited cadastroBancoServico; called at startup
        // and on destroy.
        cadastroBancoServico.salvarDados(user);
    }

    private void onClickListeners() {

        btnSairTxt.setOnClickListener(v -> {
            FirebaseCrashlytics.getInstance().log("ACESSO_MENU - SAIR");
            dialogSair();
        });
        txtPoliticaPrivacidade.setOnClickListener(v -> {
            FirebaseCrashlytics.getInstance().log("ACESSO_MENU - PRIVACIDADE");
            updateFragment(MenuEnum.PRIVACIDADE);
        });

        if (relativeFoto != null) {
            relativeFoto.setOnClickListener(v -> {
                FirebaseCrashlytics.getInstance().log("ACESSO_MENU - FOTO");
                // fotoControler is not null here because both it and this listener depend on
                // relativeFoto being present.
                fotoControler.chamaDialogCameraGarelia();
            });
        }
    }

    /**
     * Método responsável por popular os dados do usuário
     * @param user usuário cujos dados são exibidos no menu
     */
    private void setaDadosUsuario(Usuario user){
        try{
            // A user with a null name leaves the menu untouched, photo included.
            if (user.getStrNome() != null){

                nomeUsuario.setText(user.getStrNome());

                if (!StringsUtils.isNullOrEmpty(user.getStrUrlFoto())){
                    // The grey colour is used both while the image loads and when loading fails.
                    VolleyHelper.getImageLoader().get(user.getStrUrlFoto(), ImageLoader.getImageListener(fotoUsuario, R.color.cinza_escuro_rmtc,R.color.cinza_escuro_rmtc));
                }

            }
        }catch (Exception ex){

            // On any exception VolleyHelper is initialized and the same user is applied again.
            VolleyHelper.init(this);
            setaDadosUsuario(user);
        }
    }

    @Override
    public void opcaoMenuSelecionada(int opcao) {
        // Only the favourite and search toolbar actions are handled; other ids are ignored.
        switch (opcao) {
            case R.id.action_favorite:
                updateFragment(MenuEnum.FAVORITO);
                break;
            case R.id.action_search:
                tooglePesquisa();
                break;
        }
    }

    /**
     * Toggles the stop search box on the first attached MapaFragment: hidden becomes visible with
     * focus and keyboard, visible becomes hidden. When no map is attached, a new MapaFragment is
     * opened with dias_repeticao set to true.
     */
    private void tooglePesquisa() {
        getSupportFragmentManager().getFragments();

        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof MapaFragment) {
                MapaFragment mapaFragment = (MapaFragment) f;
                if (mapaFragment.relativeEdit.getVisibility() == View.VISIBLE)
                    mapaFragment.relativeEdit.setVisibility(View.GONE);
                else {
                    mapaFragment.relativeEdit.setVisibility(View.VISIBLE);
                    // Focus is requested before showSoftInput, since the keyboard is shown for a
                    // focused view.
                    mapaFragment.editBuscaPonto.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(mapaFragment.editBuscaPonto,
                        InputMethodManager.SHOW_IMPLICIT);
                }
                return;
            }
        }
        final Fragment f = new MapaFragment();
        Bundle b = new Bundle();
        b.putBoolean("dias_repeticao", true);
        f.setArguments(b);
        openFragment(f);
    }

    @Override
    public void updateFragment(MenuEnum opcaoSelecionadaMenu) {
        // The base class runs first, so its handling of the option happens before the fragment is
        // swapped here.
        super.updateFragment(opcaoSelecionadaMenu);

        switch (opcaoSelecionadaMenu) {
            case WI_FI_VIDEO:
                Log.v("ENTROUAKI", "ENTROUMSM");
                openFragment(new ConectarWifiVideoFragment());
                FirebaseCrashlytics.getInstance().log("ACESSO_MENU - WIFI_ABRIR_VIDEO");
                break;
            case WI_FI_ACCESS:
                openFragment(new ConectarWifiAcessoFragment());
                FirebaseCrashlytics.getInstance().log("ACESSO_MENU - WIFI_ACESSO_CONCEDIDO");
                break;
            case INICIO:
                // Going back to the start page also shows the start dialog with its trip and stop
                // shortcuts.
                openFragment(new MapaFragment());
                openDialogAppSorte(false);
                FirebaseCrashlytics.getInstance().log("ACESSO_MENU - INICIO");
                showDialogStart();
                break;
            case COMPRE_SITPASS:
                openFragment(new CompreSitPassFragment());
                FirebaseCrashlytics.getInstance().log("ACESSO_MENU - COMPRE_SITPASS");
                break;
            case VEJA_HORARIOS:
                openFragment(new PontosFragment());
                FirebaseCrashlytics.getInstance().log("ACESSO_MENU - VEJA_HORARIO");
                break;
            case PLANEJE_VIAGEM:
                // Both addresses are cleared so a new plan does not reuse the last trip's
                // endpoints.
                setEnderecoOrigem(null);
                setEnderecoDestino(null);
                openFragment(new PlanejeSuaViagemFragment());
                FirebaseCrashlytics.getInstance().log("ACESSO_MENU - PLANEJE_VIAGEM");
                break;
            case MEUS_ALARMES:
                openFragment(new AlarmesFragment());
                FirebaseCrashlytics.getInstance().log("ACESSO_MENU - ALARME");
                break;
            case FALE_CONOSCO:
                openFragment(new FaleConoscoFragment());
                FirebaseCrashlytics.getInstance().log("ACESSO_MENU - FALE_CONOSCO");
                break;
            case PRIVACIDADE:
                openFragment(new PoliticaPrivacidadeFragment());
                FirebaseCrashlytics.getInstance().log("ACESSO_MENU - PRIVACIDADE");
                break;
            case FAVORITO:
                openFragment(new FavoritoFragment());
                FirebaseCrashlytics.getInstance().log("ACESSO_MENU - FAVORITO");
                break;
            case BUSCA_ENDERECO:
                openFragment(new BuscaEnderecoFragment());
                FirebaseCrashlytics.getInstance().log("ACESSO_MENU - BUSCA_ENDERECO");
                break;
            case MAPA_ACOMPANHAMENTO:
                openFragment(new MapaAcompanhamentoFragment());
                FirebaseCrashlytics.getInstance().log("ACESSO_MENU - MAPA_ACOMPANHAMENTO");
                break;
            case CONFIGURACOES:
                openFragment(new ConfiguracoesFragment());
                FirebaseCrashlytics.getInstance().log("ACESSO_MENU - CONFIGURACOES");
                break;
            case TRAJETO_ESCOLHIDO:
                openFragment(new TrajetoEscolhidoFragment());
                FirebaseCrashlytics.getInstance().log("ACESSO_MENU - TRAJETO_ESCOLHIDO");
                break;
            case SOBRE:
                openFragment(new SobreFragment());
                break;
            case SECURITY_WOMAN:
                openFragment(new SecurityWomanFragment());

                // INFO - analytics
                Bundle bundle = new Bundle();
                // The analytics event carries one parameter with the event's own name and an empty
                // value.
                bundle.putString("SECURITY_WOMAN", "");
                firebaseAnalytics.logEvent("SECURITY_WOMAN", bundle);
                break;
            default:
                // Options with no case here get only the base-class handling and the drawer close
                // below.
                break;
        }

        // The drawer is closed after every option, including ones handled only by the base class.
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * True only when a Wi-Fi user is stored under the current user's id; any exception is sent to
     * Crashlytics and read as false.
     */
    private boolean isPossuiUsuarioCadastrado() {
        boolean resultado = false;
        try {
            if (usuarioWifiDao.recuperarPorID(user.getId()) != null) resultado = true;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        return resultado;
    }

    @Override
    public void enderecoOrigemEscolhido(Endereco endereco, boolean isMyLocationOrigem, boolean centerMapLocation) {

        // centerMapLocation and textSearch are inherited fields; textSearch is filled with the
        // full address only when the map should center on it.
        this.centerMapLocation = centerMapLocation;

        if (centerMapLocation){
            this.textSearch = endereco.getEnderecoCompleto();
        }

        this.enderecoOrigem = endereco;
        this.isMyLocationOrigem = isMyLocationOrigem;
        // Returns from the address search screen to the screen that opened it, which then reads
        // the new origin.
        onBackPressed();
    }

    @Override
    public void enderecoDestinoEscolhido(Endereco endereco, boolean isMyLocationDestino) {
        this.enderecoDestino = endereco;
        this.isMyLocationDestino = isMyLocationDestino;
        // Same as for origin: the destination is stored first, then the search screen is left.
        onBackPressed();
    }

    @Override
    public String getOrigemOuDestino() {
        if (origemOuDestino == null) return Constantes.ORIGEM;
        else return origemOuDestino;
    }

    /**
     * Maps the three known error codes to their messages; any other code shows the dialog with an
     * empty message. erro must be non-null, since equals is called on it.
     */
    public void exibirDialog(String erro) {
        String mensagem = "";
        if (erro.equals(Constantes.SEM_CONEXAO)) mensagem = getResources().getString(R.string.aviso_sem_conexao);
        else if (erro.equals(Constantes.ERRO_DESCONHECIDO))
            mensagem = getResources().getString(R.string.erro_desconhecido);
        else if (erro.equals(Constantes.ROTA_NAO_ENCONTRADA))
            mensagem = getResources().getString(R.string.erro_rota_nao_encontrada);

        DialogUtils.exibirDialogAviso(this, getResources().getString(R.string.atencao), mensagem);
    }

    public void exibirProgressDialogTrajetoria() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(Constantes.BUSCANDO_TRAJETORIAS);
        progressDialog.setTitle(Constantes.AGUARDE);
        progressDialog.show();
    }

    public void dismissDialogBuscaTrajetorias() {
        try {
            // The check and the catch let this be called when no dialog was ever shown or when it
            // is already closed.
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    public void verificaPaginaInicial() {
        // The fragment list is cleared first so the start page becomes the only entry.
        listaFragment.clear();
        // Example: a paginaFavorita equal to MenuEnum.FAVORITO.getOpcao() opens favourites; any
        // other value opens the map plus the start dialog.
        if (user.getPaginaFavorita() == MenuEnum.FAVORITO.getOpcao()) openFragment(new FavoritoFragment());
        else {
            openFragment(new MapaFragment());
            showDialogStart();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every attached fragment gets the result, whichever one started the request.
        for (final Fragment f : getSupportFragmentManager().getFragments()) {
            f.onActivityResult(requestCode, resultCode, data);
        }

        // The photo controller gets the result last, and only on layouts where it was created.
        if (fotoControler != null) fotoControler.onActivityResult(requestCode, data);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final @NonNull String[] permissions, final @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        for (final Fragment f : getSupportFragmentManager().getFragments()) {
            // Permission results are forwarded to all attached fragments before the photo requests
            // are handled here.
            f.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        switch (requestCode) {
            case PermissoesUtil.REQUEST_TIRAR_FOTO: {
                // Both photo requests check the file permission; when it was refused,
                // falhaAutorizarPermissao is called instead of opening the camera or gallery.
                if (PermissoesUtil.isPossuiPermissaoArquivos(this)) fotoControler.takePhoto();
                else PermissoesUtil.falhaAutorizarPermissao();
                break;
            }
            case PermissoesUtil.REQUEST_ARQUIVOS: {
                if (PermissoesUtil.isPossuiPermissaoArquivos(this)) fotoControler.pickGallery();
                else PermissoesUtil.falhaAutorizarPermissao();
                break;
            }
        }
    }

    /**
     * Builds the start dialog with two shortcuts: trip planning from typed origin and destination,
     * and stop times from a typed stop number. Each button closes the dialog before opening its
     * fragment, and btn_close only closes it.
     */
    private void showDialogStart() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = LayoutInflater
            .from(this)
            .inflate(
                R.layout.layout_dialog_start,
                (ViewGroup) findViewById(R.id.layout_dialog_container)
            );

        builder.setView(view);

        AlertDialog alertDialog = builder.create();

        // declarando os views do DialogStart
        NestedScrollView nestedScrollView =
            view.findViewById(R.id.nested_scroll);

        AppCompatEditText editTextOrigin =
            view.findViewById(R.id.et_origin);

        AppCompatEditText editTextDest =
            view.findViewById(R.id.et_dest);

        AppCompatEditText editTextNumberStop =
            view.findViewById(R.id.et_number_stop);

        view.findViewById(R.id.btn_travel).setOnClickListener(v -> {

            alertDialog.dismiss();

            PlanejeSuaViagemFragment f = new PlanejeSuaViagemFragment();

            try {
                // getText may be null on an EditText, so requireNonNull turns that into an
                // exception that the catch below handles.
                String origem = Objects.requireNonNull(editTextOrigin.getText()).toString();
                String destino = Objects.requireNonNull(editTextDest.getText()).toString();

                // A typed origin replaces any stored origin address; an empty origin keeps the
                // stored one, while the destination is always cleared.
                if(!StringsUtils.isNullOrEmpty(origem))
                    setEnderecoOrigem(null);

                setEnderecoDestino(null);

                Bundle b = new Bundle();
                b.putString(Constantes.ORIGEM, origem);
                b.putString("Destino", destino);
                f.setArguments(b);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Opened even when building the arguments failed, in which case the fragment has no
            // arguments.
            openFragment(f);


        });

        view.findViewById(R.id.btn_stop).setOnClickListener(v -> {

            alertDialog.dismiss();

            PontosFragment f = new PontosFragment();

            try {

                Bundle b = new Bundle();
                // Example: "123" gives Ponto 123; empty or non-numeric text throws
                // NumberFormatException, is caught, and PontosFragment opens with no stop number.
                b.putInt("Ponto",
                    Integer.parseInt(Objects.requireNonNull(editTextNumberStop.getText()).toString()));
                f.setArguments(b);
            } catch(Exception e) {
                e.printStackTrace();
            }

            openFragment(f);
        });


        editTextNumberStop.setOnFocusChangeListener((v, hasFocus) -> {
            // Scrolls to the end of the dialog when the stop field gains focus.
            if (hasFocus) nestedScrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
        });

        view.findViewById(R.id.btn_close).setOnClickListener(v -> alertDialog.dismiss());

        // A transparent ColorDrawable leaves only the inflated layout's own background visible.
        if (alertDialog.getWindow() != null) alertDialog
            .getWindow()
            .setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT)
            );

        // Shown only after every listener is attached and the window background is set.
        alertDialog.show();
    }


}
