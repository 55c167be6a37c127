/*
 * Tests trip planning the way a user runs it. They open the planner from the drawer, fill in
 * origin and destination and pick a departure time. Then they read the suggested routes, follow
 * one as a guided trip, and save searches to history or favourites. The default zone is set to
 * America/Sao_Paulo before each test and restored after, so times such as 10:00 or 10:28 read the
 * same in every run. abrePlanejador returns the planner fragment, planeja fills and submits it and
 * waits for suggestions or a non-progress dialog, and linhas flattens each list row into one
 * string for assertions; vaiPara sends GPS fixes through the Robolectric LocationManager shadow.
 */
package br.com.qualevex.amip002.controles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import br.com.qualevex.amip002.AppRodando;
import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.activities.fragment_activity.PlanejeSuaViagemFragment;
import br.com.qualevex.amip002.activities.fragment_activity.TrajetoEscolhidoFragment;
import br.com.qualevex.amip002.enums.MenuEnum;
import br.com.qualevex.amip002.sql.dao.PlanejarViagemDao;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Planeje sua viagem, aberto pelo menu como o usuário faz, contra o servidor de substituição (que
 * calcula as viagens pelas linhas e horários dos seus dados).
 */
@RunWith(RobolectricTestRunner.class)
public class PlanejeSuaViagemTest {

    /**
     * JUnit creates a new instance for each test, so this captures the zone in force before that
     * test and restaurar puts it back.
     */
    private final TimeZone fuso = TimeZone.getDefault();
    private MainActivity activity;

    /**
     * The zone is set before the activity starts, so anything it reads at startup already uses
     * local time; the dialog dismissed afterwards is the one open after launch.
     */
    @Before
    public void iniciar() throws Exception {
        // O aparelho está em Goiânia: a hora escolhida é a hora local da cidade.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        activity = AppRodando.iniciar().get();
        AppRodando.dialogo().dismiss();
    }

    @After
    public void restaurar() {
        TimeZone.setDefault(fuso);
    }

    /**
     * The fragment now in the main container, i.e. the screen on top.
     */
    private Fragment tela() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private PlanejeSuaViagemFragment abrePlanejador() {
        // Drawer rows are offset by one from the enum ordinal, so ordinal 0 would be row 1.
        int posicao = MenuEnum.PLANEJE_VIAGEM.ordinal() + 1;
        activity.mDrawerList.performItemClick(activity.mDrawerList.getChildAt(posicao), posicao, posicao);
        // The wait result is not checked; if the planner never appears, the cast below fails
        // instead.
        AppRodando.esperar(() -> tela() instanceof PlanejeSuaViagemFragment, 5000);
        return (PlanejeSuaViagemFragment) tela();
    }

    /** Preenche os campos, toca em Planejar e espera as sugestões ou um aviso. */
    private void planeja(PlanejeSuaViagemFragment f, String origem, String destino) {
        f.meuLocalOrigem.setText(origem);
        f.meuLocalDestino.setText(destino);
        f.relativePlanejarViagem.performClick();
        // Done when the suggestion title shows or a dialog other than the progress dialog is up,
        // covering both routes and warnings; an empty origin stands for the current location.
        AppRodando.esperar(() -> f.titleSugestao.getVisibility() == View.VISIBLE
                || AppRodando.dialogo() != null && !(AppRodando.dialogo() instanceof ProgressDialog), 10000);
    }

    /**
     * Builds each row with a null convert view, joins its texts with spaces and collapses
     * whitespace runs, so assertions can use plain substrings such as "1 10:10-10:28 18 min".
     */
    private static List<String> linhas(ListView lista) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            r.add(String.join(" ", AppRodando.textos(lista.getAdapter().getView(i, null, lista))).replaceAll("\\s+", " "));
        }
        return r;
    }

    private void clica(ListView lista, int posicao) {
        // Clicks a row through a freshly built view for it, with position and id both set to the
        // index.
        lista.performItemClick(lista.getAdapter().getView(posicao, null, lista), posicao, posicao);
    }

    /**
     * A 5 m-accuracy fix at the given time; elapsed realtime comes from the same milliseconds, so
     * a 15000 ms step becomes 15,000,000,000 ns and each fix is newer than the last.
     */
    private static void vaiPara(double lat, double lng, long tempo) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location local = new Location(LocationManager.GPS_PROVIDER);
        local.setLatitude(lat);
        local.setLongitude(lng);
        local.setAccuracy(5);
        local.setTime(tempo);
        local.setElapsedRealtimeNanos(tempo * 1_000_000L);
        shadowOf(lm).simulateLocation(local);
        // The 300 ms pause lets the app handle the fix before the caller asserts.
        AppRodando.esperar(() -> false, 300);
    }

    @Test
    public void planejaEscolheORotaESegueAViagemGuiada() {
        PlanejeSuaViagemFragment f = abrePlanejador();
        // Sets 10:00 on the dialog's TimePicker and confirms with the positive button.
        f.escolheHoraSaida.performClick();
        AlertDialog hora = (AlertDialog) AppRodando.dialogo();
        TimePicker picker = hora.findViewById(R.id.picker_departure_time);
        picker.setHour(10);
        picker.setMinute(0);
        hora.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRodando.esperar(() -> f.horarioSaida.getText().toString().equals("10:00"), 1000);
        if (AppRodando.dialogo() != null) {
            AppRodando.dialogo().dismiss(); // aviso de horário já passado, conforme a hora do teste
        }
        planeja(f, "Rua dos Ipês 340", "Avenida das Acácias 400");

        List<String> sugestoes = linhas(f.listView);
        assertEquals(1, sugestoes.size());
        assertTrue(sugestoes.get(0), sugestoes.get(0).startsWith("1 10:10-10:28 18 min"));
        assertTrue(sugestoes.get(0), sugestoes.get(0).contains(" 1019 105 18 min (7 paradas) 1025 "));

        clica(f.listView, 0);
        AppRodando.esperar(() -> tela() instanceof TrajetoEscolhidoFragment, 5000);
        TrajetoEscolhidoFragment t = (TrajetoEscolhidoFragment) tela();
        GoogleMap[] mapa = new GoogleMap[1];
        ((SupportMapFragment) t.getChildFragmentManager().findFragmentById(R.id.mapa_viagem_guiada)).getMapAsync(m -> mapa[0] = m);
        // getMapAsync answers later, so the map is caught in a one-element array and polled for.
        AppRodando.esperar(() -> mapa[0] != null, 2000);
        ListView passos = t.getView().findViewById(R.id.lista_passos);
        List<String> esperados = List.of("10:10 Caminhe até Rua dos Ipês, 340 Embarque no Ponto 1019",
                "10:10 Utilize a linha 105, Setor Oeste/Rua dos Ipês/Jardim Goiás, Ônibus sentido Jardim Goiás 18 min (7 paradas)",
                "10:28 Avenida das Acácias, 400 Desembarque no Ponto 1025",
                "10:28 Caminhe até Avenida das Acácias, 400 - Setor Universitário, Goiânia - GO, Brasil");
        List<String> lidos = linhas(passos);
        for (int i = 0; i < esperados.size(); i++) {
            assertTrue(lidos.get(i), lidos.get(i).startsWith(esperados.get(i)));
        }
        // Rolando para cima e de volta: o passo a pé ainda mostra a sua hora, não a da linha de ônibus.
        passos.getAdapter().getView(1, null, passos);
        assertEquals("10:28", AppRodando.textos(passos.getAdapter().getView(3, null, passos)).get(0));
        // O trajeto aparece no mapa ao abrir: um traço por passo, os pontos de embarque e desembarque.
        assertEquals(3, mapa[0].getPolylines().size());
        assertEquals(4, mapa[0].getMarkers().size());

        View guiada = t.getView().findViewById(R.id.relative_viagem_guiada);
        guiada.performClick();
        // Fix times start at the current clock and grow by 15 s per call.
        long agora = System.currentTimeMillis();
        vaiPara(-16.6923, -49.2501, agora += 15000); // no ponto 1025, onde se desce
        // At the alighting stop the selected step is index 2, the alighting row, and the map still
        // has three lines.
        assertEquals(2, passos.getSelectedItemPosition());
        assertEquals(3, mapa[0].getPolylines().size());
        // The button reads the stop label while guiding and returns to its normal text after the
        // second click.
        assertEquals("[Parar viagem guiada]", AppRodando.textos(guiada).toString());
        guiada.performClick();
        assertEquals("[Viagem guiada]", AppRodando.textos(guiada).toString());
    }

    /** A viagem guiada acaba sozinha no destino; no ponto de descida o passo marcado ainda é o de descer. */
    @Test
    public void viagemGuiadaTerminaNoDestino() {
        PlanejeSuaViagemFragment f = abrePlanejador();
        // A destination further along from stop 1025, so guidance outlives the alighting stop.
        planeja(f, "Rua dos Ipês 340", "Avenida Universitária 820");
        clica(f.listView, 0);
        AppRodando.esperar(() -> tela() instanceof TrajetoEscolhidoFragment, 5000);
        View guiada = tela().getView().findViewById(R.id.relative_viagem_guiada);
        ListView passos = tela().getView().findViewById(R.id.lista_passos);
        guiada.performClick();
        long agora = System.currentTimeMillis();
        vaiPara(-16.692, -49.25, agora += 15000); // no ponto 1025, onde se desce
        assertEquals(2, passos.getSelectedItemPosition());
        assertEquals("[Parar viagem guiada]", AppRodando.textos(guiada).toString());
        vaiPara(-16.692, -49.244, agora += 15000); // no destino (Avenida Universitária, 820), 640 m adiante
        // A fix at the destination ends guidance by itself, with no click.
        assertEquals("[Viagem guiada]", AppRodando.textos(guiada).toString());
    }

    @Test
    public void semLinhaEntreAsPontasAvisaEVoltaAoFormulario() {
        PlanejeSuaViagemFragment f = abrePlanejador();
        // From the current location there is no line to this destination, so a not-found dialog is
        // expected.
        planeja(f, "", "Rua Lages 310");
        Dialog aviso = AppRodando.dialogo();
        assertTrue(AppRodando.textos(aviso.getWindow().getDecorView()).contains("Rota não encontrada."));
        // The form stays usable: the plan button is visible and the destination field enabled.
        assertEquals(View.VISIBLE, f.relativePlanejarViagem.getVisibility());
        assertTrue(f.meuLocalDestino.isEnabled());
        // A busca fica no histórico mesmo sem rota.
        assertEquals("Rua Lages 310", new PlanejarViagemDao(activity).recuperarDezUltimosHistoricos().get(0).getEnderecoDestino());
    }

    @Test
    public void buscasVaoParaOHistoricoDepoisDosFavoritos() {
        PlanejeSuaViagemFragment f = abrePlanejador();
        planeja(f, "", "Avenida Central 700");
        // Da minha localização, a 44 m do ponto 1003, na linha 20.
        assertTrue(linhas(f.listView).get(0), linhas(f.listView).get(0).contains("(44 m) 1003 20 "));
        // Back from the suggestions shows the form with the saved list in the same fragment f.
        activity.onBackPressed();
        planeja(f, "Avenida Central 340", "Avenida Central 940");
        // The star asks for a name; confirming saves the favourite as "Trabalho".
        f.salvarFavoritos.performClick();
        Dialog nome = AppRodando.dialogo();
        ((EditText) nome.findViewById(R.id.nome_favorito)).setText("Trabalho");
        nome.findViewById(R.id.btn_ok_favorito).performClick();
        activity.onBackPressed();
        // Favoritos primeiro, depois o histórico, o mais novo antes.
        List<String> salvos = linhas(f.listView);
        // Three entries: the favourite first, then history newest first; the favourited search
        // also stays in history.
        assertEquals(3, salvos.size());
        assertTrue(salvos.get(0), salvos.get(0).contains("Trabalho"));
        assertTrue(salvos.get(1), salvos.get(1).endsWith("Avenida Central 340 Avenida Central 940"));
        assertTrue(salvos.get(2), salvos.get(2).endsWith("Avenida Central 700"));
        // Tocar num item do histórico o devolve aos campos.
        clica(f.listView, 2);
        // An empty origin comes back empty, i.e. the current location.
        assertEquals("", f.meuLocalOrigem.getText().toString());
        assertEquals("Avenida Central 700", f.meuLocalDestino.getText().toString());

        // O favorito escolhido e depois editado é outro par: a estrela salva um favorito novo.
        clica(f.listView, 0);
        // Choosing the favourite and then changing its destination makes a new origin/destination
        // pair.
        f.meuLocalDestino.setText("Avenida Central 700");
        f.relativePlanejarViagem.performClick();
        AppRodando.esperar(() -> f.titleSugestao.getVisibility() == View.VISIBLE, 10000);
        f.salvarFavoritos.performClick();
        // Still one favourite of type "a", as nothing is saved before the new name is confirmed,
        // and the name dialog is open.
        assertEquals(1, new PlanejarViagemDao(activity).recuperaPorParametro("tipo_favorito", "a").size());
        assertTrue(AppRodando.dialogo().findViewById(R.id.nome_favorito) != null);
    }

    @Test
    public void semConexaoAvisaEFechaOAguarde() {
        PlanejeSuaViagemFragment f = abrePlanejador();
        // With no active network the planning request cannot go out.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        planeja(f, "Avenida Central 340", "Avenida Central 940");
        // The no-valid-routes message shows and no progress dialog is left on screen.
        assertTrue(AppRodando.textos(AppRodando.dialogo().getWindow().getDecorView()).contains(activity.getString(R.string.sem_rotas_validas)));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }
}
