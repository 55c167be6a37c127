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

import br.com.qualevex.amip002.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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

    /** Sobe o servidor uma vez por processo e aponta as configurações para ele. */
    public static synchronized Servidor servidor() throws Exception {
        if (servidor == null) {
            servidor = new Servidor(0);
            servidor.configuracoes().forEach(System::setProperty);
        }
        return servidor;
    }

    /** Abre a MainActivity como o Android abre o launcher. */
    public static ActivityController<MainActivity> iniciar() throws Exception {
        servidor();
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
    public static <T extends androidx.fragment.app.Fragment> T fragmento(androidx.fragment.app.FragmentActivity activity, Class<T> tipo) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tipo.isInstance(f) && f.isAdded()) {
                return tipo.cast(f);
            }
        }
        return null;
    }

    /** O mapa (o substituto guarda marcadores e círculos) do SupportMapFragment de id dado dentro do fragmento. */
    public static com.google.android.gms.maps.GoogleMap mapa(androidx.fragment.app.Fragment fragmento, int id) {
        com.google.android.gms.maps.GoogleMap[] mapa = new com.google.android.gms.maps.GoogleMap[1];
        ((com.google.android.gms.maps.SupportMapFragment) fragmento.getChildFragmentManager().findFragmentById(id)).getMapAsync(m -> mapa[0] = m);
        esperar(() -> mapa[0] != null, 2000);
        return mapa[0];
    }

    /**
     * Como o app recém-instalado num processo novo: o banco (DataBase) e o LocationController são
     * únicos no processo e passariam de um teste ao seguinte o banco e a última posição (uma posição
     * igual à guardada não chega mais aos ouvintes).
     */
    public static void appNovo() throws Exception {
        java.lang.reflect.Field banco = br.com.qualevex.amip002.sql.DataBase.class.getDeclaredField("instance");
        banco.setAccessible(true);
        if (banco.get(null) != null) {
            ((br.com.qualevex.amip002.sql.DataBase) banco.get(null)).close();
        }
        banco.set(null, null);
        java.lang.reflect.Field localizacao = br.com.qualevex.amip002.controles.LocationController.class.getDeclaredField("locationController");
        localizacao.setAccessible(true);
        localizacao.set(null, null);
    }
}
