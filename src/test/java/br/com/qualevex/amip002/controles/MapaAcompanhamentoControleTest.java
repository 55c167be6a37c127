package br.com.qualevex.amip002.controles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.SeekBar;

import br.com.qualevex.amip002.AppRodando;
import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.activities.fragment_activity.MapaAcompanhamentoFragment;
import br.com.qualevex.amip002.activities.fragment_activity.PontosFragment;
import br.com.qualevex.amip002.broadcast.MeAlertarBroadcastReceiver;

import com.google.android.gms.maps.model.Marker;

import java.time.Clock;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Acompanhar o ônibus de uma linha do ponto: posição e previsão a cada 30 s, contagem até a próxima
 * atualização e o alarme "me alertar N minutos antes".
 */
@RunWith(RobolectricTestRunner.class)
public class MapaAcompanhamentoControleTest {

    private ActivityController<MainActivity> app;

    /** Fecha o app, o que para os relógios do acompanhamento, e devolve o relógio do servidor. */
    @After
    public void fecha() throws Exception {
        if (app != null) app.pause().stop().destroy();
        AppRodando.servidor().relogio = Clock.system(ZoneId.of("America/Sao_Paulo"));
    }

    /** Toca a previsão (próxima ou seguinte) da linha da linha-ésima fila dos horários do ponto. */
    private static void tocaPrevisao(PontosFragment pontos, int linha, int previsao) {
        pontos.listLinhas.getChildAt(linha).findViewById(previsao).performClick();
    }

    /** A tela de acompanhamento, depois da primeira resposta do servidor. */
    private static MapaAcompanhamentoFragment telaAcompanhamento(MainActivity activity) {
        assertTrue(AppRodando.esperar(() -> AppRodando.fragmento(activity, MapaAcompanhamentoFragment.class) != null
                && AppRodando.fragmento(activity, MapaAcompanhamentoFragment.class).horaAtualizacao.length() > 0, 8000));
        return AppRodando.fragmento(activity, MapaAcompanhamentoFragment.class);
    }

    /** O marcador do ônibus 20101 no mapa. */
    private static Marker onibus(MapaAcompanhamentoFragment tela) {
        for (Marker m : AppRodando.mapa(tela, R.id.mapa_acompanhamento).getMarkers()) if ("20101".equals(m.getTitle())) return m;
        return null;
    }

    /** Os alarmes agendados para a classe dada. */
    private static List<ShadowAlarmManager.ScheduledAlarm> alarmes(Context context, Class<?> alvo) {
        List<ShadowAlarmManager.ScheduledAlarm> r = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (a.operation != null && alvo.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) r.add(a);
        }
        return r;
    }

    /** Os segundos de "Próxima atualização em N s". */
    private static int segundosAteAtualizar(MapaAcompanhamentoFragment tela) {
        return Integer.parseInt(tela.txtProximaAtualizacao.getText().toString().replaceAll("\\D", ""));
    }

    /** Escolhe na barra o aviso de minutos antes da chegada e confirma. */
    private static void meAlertar(MapaAcompanhamentoFragment tela, int minutos) {
        tela.llSelecionarAlerta.performClick();
        Dialog escolha = AppRodando.dialogo();
        ((SeekBar) escolha.findViewById(R.id.tempo_espera)).setProgress(minutos - 5);
        escolha.findViewById(R.id.ok_tempo_espera).performClick();
    }

    @Test
    public void acompanhaOnibusContaAteAtualizarEAlertaAntesDaChegada() throws Exception {
        PontoControleTest.hora(8, 1);
        app = AppRodando.iniciar();
        MainActivity activity = app.get();
        // no ponto 1007 o ônibus 20101, que saiu às 8h, chega em 13 minutos, em tempo real
        tocaPrevisao(PontoControleTest.abrePonto(activity, "1007"), 1, R.id.relative_proximo_horario);
        MapaAcompanhamentoFragment tela = telaAcompanhamento(activity);
        assertTrue(AppRodando.textos(activity).toString(), AppRodando.textos(activity).containsAll(List.of("Ponto 1007", "Linha 020", "13", "Me alertar")));
        // o ônibus está entre os pontos 1001 e 1002
        double lng = onibus(tela).getPosition().longitude;
        assertTrue(String.valueOf(lng), lng < -49.245 && lng > -49.2505);

        assertTrue(AppRodando.esperar(() -> tela.txtProximaAtualizacao.length() > 0, 2000));
        int segundos = segundosAteAtualizar(tela);
        assertTrue(AppRodando.esperar(() -> segundosAteAtualizar(tela) < segundos, 3000));

        // avisar 8 minutos antes: o alarme toca daqui a 13 - 8 = 5 minutos
        meAlertar(tela, 8);
        assertEquals("Me alertar 8 minutos antes", tela.txtSelecionarAlerta.getText().toString());
        long agora = System.currentTimeMillis();
        assertEquals(agora + 5 * 60_000, alarmes(activity, MeAlertarBroadcastReceiver.class).get(0).triggerAtTime, 5_000);
        // o alarme acorda o aparelho, para o aviso não chegar tarde com a tela apagada
        assertEquals(AlarmManager.RTC_WAKEUP, alarmes(activity, MeAlertarBroadcastReceiver.class).get(0).type);

        // na atualização seguinte (30 s) o ônibus andou, faltam 11 minutos e o alarme acompanha
        PontoControleTest.hora(8, 3);
        assertTrue(AppRodando.esperar(() -> "11".equals(tela.tempoRestante.getText().toString()), 35_000));
        assertTrue(onibus(tela).getPosition().longitude < lng);
        assertEquals(System.currentTimeMillis() + 3 * 60_000, alarmes(activity, MeAlertarBroadcastReceiver.class).get(0).triggerAtTime, 5_000);

        // o alarme dispara: a notificação avisa a linha, o tempo e o ponto
        shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarmes(activity, MeAlertarBroadcastReceiver.class).get(0));
        AppRodando.esperar(() -> false, 200);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("O ônibus da linha 020 chega em 8 minutos ao ponto 1007",
                shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
    }

    @Test
    public void previsaoAproximadaNaoSeAcompanhaEAlertaNaChegadaERecusadoMesmoSemLocalizacao() throws Exception {
        PontoControleTest.hora(8, 1);
        app = AppRodando.iniciar();
        MainActivity activity = app.get();
        PontosFragment pontos = PontoControleTest.abrePonto(activity, "1007");
        // o ônibus seguinte (28 min) ainda não saiu: previsão aproximada
        tocaPrevisao(pontos, 1, R.id.relative_proximo_seguinte);
        assertEquals(activity.getString(R.string.aviso_tempo_real), PontoControleTest.mensagem());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        tocaPrevisao(pontos, 1, R.id.relative_proximo_horario);
        MapaAcompanhamentoFragment tela = telaAcompanhamento(activity);
        meAlertar(tela, 13);
        assertEquals(activity.getString(R.string.aviso_tempo_menor), PontoControleTest.mensagem());
        assertTrue(alarmes(activity, MeAlertarBroadcastReceiver.class).isEmpty());
    }

    @Test
    public void onibusNoPontoAvisaChegadaEParaAContagem() throws Exception {
        PontoControleTest.hora(8, 0);
        app = AppRodando.iniciar();
        MainActivity activity = app.get();
        tocaPrevisao(PontoControleTest.abrePonto(activity, "1001"), 1, R.id.relative_proximo_horario);
        MapaAcompanhamentoFragment tela = telaAcompanhamento(activity);
        assertEquals(activity.getString(R.string.aviso_onibus_chegou), PontoControleTest.mensagem());
        assertEquals("00", tela.tempoRestante.getText().toString());
        assertEquals(View.GONE, tela.llSelecionarAlerta.getVisibility());
        // a contagem parou
        AppRodando.esperar(() -> false, 300);
        String contagem = tela.txtProximaAtualizacao.getText().toString();
        AppRodando.esperar(() -> false, 1500);
        assertEquals(contagem, tela.txtProximaAtualizacao.getText().toString());
    }

    /** Com o leitor de tela ligado, abre o acompanhamento pela fila inteira da primeira linha do ponto. */
    private MainActivity acompanhaComAcessibilidade(String ponto) throws Exception {
        AccessibilityManager acessibilidade = (AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(acessibilidade).setEnabled(true);
        shadowOf(acessibilidade).setTouchExplorationEnabled(true);
        PontoControleTest.hora(8, 0);
        app = AppRodando.iniciar();
        MainActivity activity = app.get();
        PontoControleTest.abrePonto(activity, ponto).listLinhas.getChildAt(1).findViewById(R.id.relative_all).performClick();
        telaAcompanhamento(activity);
        return activity;
    }

    @Test
    public void comAcessibilidadeODespertadorParaAoSair() throws Exception {
        // o acompanhamento traz o app à frente a cada 15 s até sair dele
        MainActivity activity = acompanhaComAcessibilidade("1003");
        assertEquals(1, alarmes(activity, MainActivity.class).size());
        activity.onBackPressed();
        AppRodando.esperar(() -> false, 300);
        assertEquals(0, alarmes(activity, MainActivity.class).size());
    }

    @Test
    public void comAcessibilidadeODespertadorParaNaChegada() throws Exception {
        // no ponto 1001 o ônibus já chegou: nada mais a acompanhar
        MainActivity activity = acompanhaComAcessibilidade("1001");
        assertEquals(0, alarmes(activity, MainActivity.class).size());
    }
}
