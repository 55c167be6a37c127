package br.com.qualevex.amip002;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.controles.LocationController;
import br.com.qualevex.amip002.sql.DataBase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import servidor.Servidor;

/**
 * Põe o app para rodar como num aparelho: o servidor de substituição no ar em 127.0.0.1, as URLs
 * apontando para ele, as permissões dadas e o usuário parado no centro da cidade.
 */
public final class AppRodando {

    public static final double LATITUDE = -16.6799, LONGITUDE = -49.2556;

    private static Servidor servidor;

    private AppRodando() {
    }

    /** Sobe o servidor uma vez por processo e (de novo a cada chamada) aponta as configurações para ele. */
    public static synchronized Servidor servidor() throws Exception {
        if (servidor == null) {
            servidor = new Servidor(0);
        }
        servidor.configuracoes().forEach(System::setProperty);
        return servidor;
    }

    /**
     * Abre a MainActivity como o Android abre o launcher, com um banco novo, como numa instalação nova
     * em que o aviso da primeira vez (baixar os pontos agora?) já foi respondido.
     */
    public static ActivityController<MainActivity> iniciar() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("primeira_vez_login", Context.MODE_PRIVATE)
                .edit().putBoolean("primeira_vez_login", false).commit();
        return iniciarPelaPrimeiraVez();
    }

    /** Como iniciar, com o aviso da primeira vez ainda por mostrar. */
    public static ActivityController<MainActivity> iniciarPelaPrimeiraVez() throws Exception {
        servidor();
        appNovo();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location local = new Location(LocationManager.GPS_PROVIDER);
        local.setLatitude(LATITUDE);
        local.setLongitude(LONGITUDE);
        local.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(local);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        esperar(() -> false, 1500);
        return controller;
    }

    /** Roda a fila principal, com a rede de verdade, até a condição valer ou o tempo acabar. */
    public static boolean esperar(BooleanSupplier condicao, long ms) {
        long fim = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < fim);
        return condicao.getAsBoolean();
    }

    /** Os textos visíveis da tela, na ordem em que aparecem. */
    public static List<String> textos(View raiz) {
        List<String> textos = new ArrayList<>();
        juntar(raiz, textos);
        return textos;
    }

    private static void juntar(View v, List<String> textos) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0) {
                t = ((TextView) v).getHint();
            }
            if (t != null && t.toString().trim().length() > 0) {
                textos.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                juntar(((ViewGroup) v).getChildAt(i), textos);
            }
        }
    }

    /** O diálogo aberto por cima da tela, se houver. */
    public static Dialog dialogo() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    public static List<String> textos(Activity activity) {
        return textos(activity.getWindow().getDecorView());
    }

    /** O fragmento da classe dada que está na tela, ou null. */
    public static <T extends Fragment> T fragmento(FragmentActivity activity, Class<T> tipo) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tipo.isInstance(f) && f.isAdded()) {
                return tipo.cast(f);
            }
        }
        return null;
    }

    /** O mapa (o substituto guarda marcadores e círculos) do SupportMapFragment de id dado dentro do fragmento. */
    public static GoogleMap mapa(Fragment fragmento, int id) {
        GoogleMap[] mapa = new GoogleMap[1];
        ((SupportMapFragment) fragmento.getChildFragmentManager().findFragmentById(id)).getMapAsync(m -> mapa[0] = m);
        esperar(() -> mapa[0] != null, 2000);
        return mapa[0];
    }

    /**
     * Um banco vazio para o próximo DAO, também nos testes que não abrem a MainActivity: fecha o
     * do teste anterior, que o campo estático do DataBase guarda.
     */
    public static void bancoNovo() throws Exception {
        Field banco = DataBase.class.getDeclaredField("instance");
        banco.setAccessible(true);
        if (banco.get(null) != null) {
            ((DataBase) banco.get(null)).close();
        }
        banco.set(null, null);
    }

    /**
     * Como o app recém-instalado num processo novo: o banco (DataBase) e o LocationController são
     * únicos no processo e passariam de um teste ao seguinte o banco e a última posição (uma posição
     * igual à guardada não chega mais aos ouvintes).
     */
    public static void appNovo() throws Exception {
        bancoNovo();
        Field localizacao = LocationController.class.getDeclaredField("locationController");
        localizacao.setAccessible(true);
        localizacao.set(null, null);
    }
}
