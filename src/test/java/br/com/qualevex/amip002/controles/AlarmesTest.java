/*
 * Checks stop alarms through the UI and through AlarmeControle directly. An alarm is created from
 * a stop's line row, listed, edited and deleted in "Meus alarmes", fired through Robolectric's
 * AlarmManager shadow, and scheduled again after ACTION_BOOT_COMPLETED. The database is reset
 * before and after each test so alarms and favorites do not leak into other tests. Time-dependent
 * cases either pin Joda's clock with DateTimeUtils or advance Robolectric's system clock, and the
 * main looper is idled so posted work runs before anything is asserted.
 */
package br.com.qualevex.amip002.controles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import br.com.qualevex.amip002.AppRodando;
import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.activities.fragment_activity.PontosFragment;
import br.com.qualevex.amip002.adapter.AlarmeAdapter;
import br.com.qualevex.amip002.enums.MenuEnum;
import br.com.qualevex.amip002.modelos.Alarme;
import br.com.qualevex.amip002.sql.dao.AlarmeDao;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Alarmes de ponto: criados na linha de um ponto, listados em "Meus alarmes", disparados pelo
 * AlarmManager e agendados de novo quando o aparelho reinicia.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmesTest {

    /**
     * Today's weekday in Calendar numbering (1 = Sunday to 7 = Saturday), read once when the class
     * loads.
     */
    private static final int HOJE = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

    @Before
    @After // o próximo teste, deste ou de outro arquivo, começa sem os alarmes e favoritos daqui
    public void bancoNovo() throws Exception {
        AppRodando.bancoNovo();
    }

    @Test
    public void alarmeCriadoNaLinhaDoPontoDisparaNotificaEAbreOPonto() throws Exception {
        ActivityController<MainActivity> app = AppRodando.iniciar();
        MainActivity activity = app.get();
        linhaDoPonto(activity, 1004, "020").findViewById(R.id.icone_alarme).performClick();
        AlertDialog definir = (AlertDialog) AppRodando.dialogo();
        Calendar hora = Calendar.getInstance();
        // Five minutes ahead, so the chosen time is still to come today.
        hora.add(Calendar.MINUTE, 5);
        TimePicker relogio = definir.findViewById(R.id.timer_picker);
        relogio.setCurrentHour(hora.get(Calendar.HOUR_OF_DAY));
        relogio.setCurrentMinute(hora.get(Calendar.MINUTE));
        // The days spinner opens a second dialog with the weekday list; idling the looper lets it
        // appear before it is read.
        definir.findViewById(R.id.spinner).performClick();
        ShadowLooper.idleMainLooper();
        ListView dias = ((AlertDialog) AppRodando.dialogo()).getListView();
        // Maps Calendar's Sunday = 1 to Saturday = 7 onto list indexes Monday = 0 to Sunday = 6:
        // Monday gives (2 + 5) % 7 = 0 and Sunday gives (1 + 5) % 7 = 6.
        int hoje = (HOJE + 5) % 7; // dias_semana vai de segunda a domingo
        dias.performItemClick(dias.getChildAt(hoje), hoje, hoje);
        // The weekday dialog is closed first, so the definition dialog's confirm button can then
        // be pressed.
        AppRodando.dialogo().dismiss();
        definir.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Drawer positions here are the menu option value plus one.
        activity.mDrawerList.performItemClick(null, MenuEnum.MEUS_ALARMES.getOpcao() + 1, 0);
        // The condition never holds, so this only lets 200 ms pass for the list screen to show.
        AppRodando.esperar(() -> false, 200);
        List<String> tela = AppRodando.textos(activity);
        // The list row shows the time as HHhMM, plus the stop and line labels; the whole screen
        // text is the failure message.
        assertTrue(tela.toString(), tela.containsAll(List.of(String.format("%02dh%02d",
                hora.get(Calendar.HOUR_OF_DAY), hora.get(Calendar.MINUTE)), "ponto 1004", "linha 020")));

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm agendado = shadowOf(alarmManager).peekNextScheduledAlarm();
        // The alarm must repeat once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, agendado.getIntervalMs());
        // Firing delivers the alarm's PendingIntent; idling the looper lets the receiver post the
        // notification.
        shadowOf(alarmManager).fireAlarm(agendado);
        ShadowLooper.idleMainLooper();
        NotificationManager notificacoes = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification aviso = shadowOf(notificacoes).getAllNotifications().get(0);
        assertTrue(String.valueOf(aviso.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("1004"));
        // Tapping the notification must open MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(aviso.contentIntent).getSavedIntent().getComponent().getClassName());

        // After a pause and resume, the activity must end on PontosFragment showing stop 1004
        // within 8 s.
        app.pause().resume();
        assertTrue(AppRodando.esperar(() -> atual(activity) instanceof PontosFragment
                && AppRodando.textos(activity).contains("Ponto 1004"), 8000));
    }

    @Test
    public void editarEExcluirNaListaTrocamOAlarmeAgendado() throws Exception {
        MainActivity activity = AppRodando.iniciar().get();
        AlarmeControle controle = new AlarmeControle(activity);
        // The seven day flags, Monday to Sunday, are all on, so the alarm repeats every day at
        // 07:00.
        controle.adicionarAlarme(controle.criaModeloAlarme(true, 1004, "20", 7, 0, true, true, true, true, true, true, true));
        activity.mDrawerList.performItemClick(null, MenuEnum.MEUS_ALARMES.getOpcao() + 1, 0);
        AppRodando.esperar(() -> false, 200);
        ListView lista = activity.findViewById(R.id.lista_alarmes);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        AlarmeDao dao = new AlarmeDao(activity);

        // Tapping a row opens a dialog whose neutral button edits the alarm and whose negative
        // button deletes it.
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        ((AlertDialog) AppRodando.dialogo()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog editar = (AlertDialog) AppRodando.dialogo();
        ((TimePicker) editar.findViewById(R.id.timer_picker)).setCurrentHour(8);
        ((TimePicker) editar.findViewById(R.id.timer_picker)).setCurrentMinute(15);
        editar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The edit replaces the system alarm rather than adding one: one alarm remains, now at 8 ×
        // 60 + 15 = 495 minutes into the day.
        List<ShadowAlarmManager.ScheduledAlarm> agendados = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(1, agendados.size());
        DateTime toca = new DateTime(agendados.get(0).getTriggerAtMs());
        assertEquals(8 * 60 + 15, toca.getMinuteOfDay());
        // The edit must also leave a single database row.
        assertEquals(1, dao.recuperarTodos().size());
        assertTrue(AppRodando.esperar(() -> AppRodando.textos(lista).contains("08h15"), 1000));

        lista.performItemClick(lista.getChildAt(0), 0, 0);
        ((AlertDialog) AppRodando.dialogo()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting cancels the system alarm, removes the row and shows the empty-list message.
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        assertTrue(dao.recuperarTodos().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.men_nao_possui_alarme).getVisibility());
    }

    @Test
    public void alarmeDesligadoOuForaDosDiasDeRepeticaoNaoDispara() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmeControle controle = new AlarmeControle(app);
        // Eight slots so an index equals its Calendar day constant (1 to 7); slot 0 is unused.
        boolean[] dias = new boolean[8];
        dias[HOJE] = true; // índice = dia do Calendar
        // Negating every flag gives the first alarm every day except today.
        controle.adicionarAlarme(controle.criaModeloAlarme(true, 1004, "20", 7, 0,
                !dias[2], !dias[3], !dias[4], !dias[5], !dias[6], !dias[7], !dias[1]));
        // The second alarm repeats only today, but its switch is turned off below.
        controle.adicionarAlarme(controle.criaModeloAlarme(true, 1011, "7", 7, 0,
                dias[2], dias[3], dias[4], dias[5], dias[6], dias[7], dias[1]));
        AlarmeDao dao = new AlarmeDao(app);
        Alarme desligar = dao.recuperaPorParametro("numero_ponto", "1011").get(0);
        // A single row is built from its adapter so the switch can be toggled without opening the
        // list screen.
        View linha = new AlarmeAdapter(app, desligar).getView(android.view.LayoutInflater.from(app), null);
        linha.findViewById(R.id.switch_view).performClick();
        // Toggling the switch writes the inactive state to the database.
        assertFalse(dao.recuperarPorID(desligar.getId()).isAtivo());

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Every scheduled alarm is fired regardless of its day, so the receiver's own checks
        // decide what happens.
        for (ShadowAlarmManager.ScheduledAlarm agendado : shadowOf(alarmManager).getScheduledAlarms()) {
            shadowOf(alarmManager).fireAlarm(agendado);
        }
        ShadowLooper.idleMainLooper();
        // Neither alarm may be flagged as fired or post a notification: one is off today and the
        // other is switched off.
        assertTrue(dao.recuperaPorParametro("disparar_alarme", "1").isEmpty());
        NotificationManager notificacoes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notificacoes).getAllNotifications().isEmpty());
    }

    @Test
    public void horarioQueJaPassouTocaNoDiaSeguinte() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmeControle controle = new AlarmeControle(app);
        // The clock is pinned at 14:50, so a 14:10 alarm has already passed today and must fall on
        // 14:10 tomorrow.
        DateTime agora = DateTime.now().withTime(14, 50, 0, 0);
        DateTimeUtils.setCurrentMillisFixed(agora.getMillis());
        try {
            controle.adicionarAlarme(controle.criaModeloAlarme(true, 1004, "20", 14, 10, true, true, true, true, true, true, true));
        } finally {
            // Restored in finally so a failure does not leave Joda's clock frozen for other tests.
            DateTimeUtils.setCurrentMillisSystem();
        }
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(agora.plusDays(1).withTime(14, 10, 0, 0).getMillis(),
                shadowOf(alarmManager).peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    @Config(instrumentedPackages = "br.com.qualevex.amip002.controles.AlarmeControle") // AlarmeControle lê o relógio do Robolectric, parado no reinício
    public void reinicioDoAparelhoAgendaDeNovoOsAlarmesSalvos() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmeControle controle = new AlarmeControle(app);
        // The stored time is moved three days back and one hour past the current hour; at 10:xx,
        // for example, 00:00 becomes 11:00 three days ago.
        Alarme antigo = controle.criaModeloAlarme(true, 1004, "20", 0, 0, true, true, true, true, true, true, true);
        antigo.getDatHorario().add(Calendar.DAY_OF_YEAR, -3);
        antigo.getDatHorario().add(Calendar.HOUR_OF_DAY, new DateTime().getHourOfDay() + 1);
        controle.adicionarAlarme(antigo);
        // Nine alarms for stops 1011 to 1019, plus the old one, make ten.
        for (int ponto = 1011; ponto < 1020; ponto++) { // dez alarmes criados um a um, o reinício os recria de uma vez
            // The Robolectric clock advances one second before each alarm is added.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            controle.adicionarAlarme(controle.criaModeloAlarme(true, ponto, "7", 6, 30, true, true, true, true, true, true, true));
        }
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm agendado : shadowOf(alarmManager).getScheduledAlarms()) {
            // Cancelling every scheduled alarm mimics a reboot wiping the system's alarms while
            // the database keeps them.
            alarmManager.cancel(agendado.operation); // o reinício apaga os alarmes do sistema
        }
        // A minute passes before the boot broadcast arrives.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        List<ShadowAlarmManager.ScheduledAlarm> agendados = shadowOf(alarmManager).getScheduledAlarms();
        // All ten saved alarms must be scheduled again.
        assertEquals(10, agendados.size());
        for (ShadowAlarmManager.ScheduledAlarm agendado : agendados) {
            // Each trigger must be no more than a minute in the past and at most one day ahead, so
            // the three-day-old alarm must be moved forward.
            assertTrue(agendado.getTriggerAtMs() > System.currentTimeMillis() - 60000);
            assertTrue(agendado.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
            shadowOf(alarmManager).fireAlarm(agendado);
        }
        ShadowLooper.idleMainLooper();
        AlarmeDao dao = new AlarmeDao(app);
        // Firing each rescheduled alarm must flag all ten as fired.
        assertEquals(10, dao.recuperaPorParametro("disparar_alarme", "1").size());
    }

    /** Abre o ponto pelo diálogo de início e devolve a linha da lista com esse número. */
    static View linhaDoPonto(MainActivity activity, int ponto, String numeroLinha) {
        // The start dialog that opens with the app holds the stop-number field and its button.
        Dialog inicio = AppRodando.dialogo();
        ((EditText) inicio.findViewById(R.id.et_number_stop)).setText(String.valueOf(ponto));
        inicio.findViewById(R.id.btn_stop).performClick();
        // A one-slot array lets the lambda store the row it finds, since the lambda cannot assign
        // a local variable.
        View[] achada = new View[1];
        // The line list fills asynchronously, so this polls for up to 8 s; if the line never
        // appears, the method returns null.
        AppRodando.esperar(() -> (achada[0] = linha(activity.findViewById(R.id.lista_linhas), numeroLinha)) != null, 8000);
        return achada[0];
    }

    /**
     * Scans only the child views currently in the list, and returns null when the list is absent
     * or no row's number text matches.
     */
    private static View linha(ViewGroup lista, String numeroLinha) {
        for (int i = 0; lista != null && i < lista.getChildCount(); i++) {
            TextView numero = lista.getChildAt(i).findViewById(R.id.numero_linha);
            if (numero != null && numeroLinha.contentEquals(numero.getText())) {
                return lista.getChildAt(i);
            }
        }
        return null;
    }

    private static Fragment atual(MainActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is taken as the one on screen; an empty list
        // makes get(-1) throw.
        return fragments.get(fragments.size() - 1);
    }
}
