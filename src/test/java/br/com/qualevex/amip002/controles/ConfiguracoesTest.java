/*
 * Drives the Settings screen through the side menu against a fresh database. Some tests first seed
 * a user and a last-download date; each then opens the fragment and taps its buttons. sim answers
 * the confirmation dialogs. Each test then waits on flags of the activity's cadastroBancoServico
 * and checks row counts, labels, notifications, toasts and the logout hand-off. The controller
 * field is set by abrirConfiguracoes and read by every test afterwards.
 */
package br.com.qualevex.amip002.controles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;

import br.com.qualevex.amip002.AppRodando;
import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.LoginActivity;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.activities.fragment_activity.ConfiguracoesFragment;
import br.com.qualevex.amip002.enums.MenuEnum;
import br.com.qualevex.amip002.modelos.Usuario;
import br.com.qualevex.amip002.sql.CadastroBancoServico;
import br.com.qualevex.amip002.sql.DataBase;
import br.com.qualevex.amip002.sql.dao.LinhaDao;
import br.com.qualevex.amip002.sql.dao.UsuarioDao;
import br.com.qualevex.amip002.util.StaticsUtils;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Configurações como o usuário as usa: pela linha do menu lateral, baixando do servidor de
 * substituição os pontos e linhas e os pontos de venda, e saindo da conta.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracoesTest {

    /**
     * The application context reaches the database, DAOs, preferences and system services without
     * depending on the activity's lifecycle.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    /** Cada teste começa num banco novo, sem usuário e sem cargas, onde o usuário do teste é salvo. */
    @Before
    public void semCargas() throws Exception {
        AppRodando.bancoNovo();
    }

    private ConfiguracoesFragment abrirConfiguracoes() throws Exception {
        controller = AppRodando.iniciar();
        // The item is clicked with no view, at the drawer position one past the enum ordinal.
        controller.get().mDrawerList.performItemClick(null, MenuEnum.CONFIGURACOES.ordinal() + 1, 0);
        // The condition is never true, so this just runs the main looper for 300 ms and lets the
        // fragment transaction complete.
        AppRodando.esperar(() -> false, 300);
        // Returns null if the frame is empty, and the cast throws if it holds a different
        // fragment.
        return (ConfiguracoesFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Aperta "sim" no aviso aberto: sem Wi-Fi, pontos já baixados, sair. */
    private static void sim() {
        ((AlertDialog) AppRodando.dialogo()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the positive button posted, such as the next dialog
        // or the start of a download, before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long registros(String tabela) {
        // Counts the rows of the table in the app's single database instance.
        return DatabaseUtils.queryNumEntries(DataBase.getInstance(app).getReadableDatabase(), tabela);
    }

    private void usuarioQueBaixouEm(String data) {
        Usuario usuario = new Usuario();
        usuario.setId(1);
        usuario.setStrNome("Maria");
        usuario.setLogado(true);
        // A non-null date means the user has already downloaded; null stands for a user who never
        // did.
        usuario.setCarregouTodosPontoLinhas(data != null);
        new UsuarioDao(app).salvar(usuario);
        // commit writes the date synchronously, so the fragment sees it as soon as it opens.
        if (data != null)
            app.getSharedPreferences("data_base_atualizacao", Context.MODE_PRIVATE).edit().putString("data_base_atualizacao", data).commit();
    }

    @Test
    public void baixaPontosELinhasDuasVezes() throws Exception {
        ConfiguracoesFragment tela = abrirConfiguracoes();
        tela.btnPontosLinhas.performClick();
        sim(); // sem Wi-Fi
        // The first download asks only about Wi-Fi; the test waits up to 20 s for the service's
        // done flag.
        assertTrue(AppRodando.esperar(() -> controller.get().cadastroBancoServico.isFezDowloadPontosLinhas(), 20000));

        // Today's date is formatted by the same helper the app uses, so the label and the stored
        // date compare as equal strings.
        String hoje = StaticsUtils.calendarToString(Calendar.getInstance());
        assertEquals("Download dos pontos realizado em: " + hoje, tela.textUltimoDownload.getText().toString());
        assertEquals("a carga das Configurações vale para o mapa", hoje, StaticsUtils.getDataDownloadPontos(app));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test takes the first posted notification to be the download progress.
        Notification progresso = shadowOf(nm).getAllNotifications().get(0);
        assertNotNull("canal da notificação", nm.getNotificationChannel(progresso.getChannelId()));
        // The PendingIntent's saved intent must resolve to an activity, so tapping the
        // notification opens a screen.
        Intent abre = shadowOf(progresso.contentIntent).getSavedIntent();
        assertNotNull("a notificação abre uma tela", app.getPackageManager().resolveActivity(abre, 0));

        tela.btnPontosLinhas.performClick();
        sim(); // sem Wi-Fi
        // The second run asks one more question because the data is already there; answering yes
        // downloads again.
        sim(); // já baixados: baixar de novo
        assertTrue(AppRodando.dialogo() instanceof ProgressDialog);
        // The progress dialog closing marks the end of the second download.
        assertTrue(AppRodando.esperar(() -> AppRodando.dialogo() == null, 20000));
        // Counts are checked after two downloads, so the second run must leave the same 30 stops,
        // 34 stop-line links and 4 lines as a single one.
        assertEquals(30, registros("PONTO"));
        assertEquals(34, registros("PONTO_LINHA"));
        assertEquals(4, registros("LINHA"));
        assertEquals("Terminal Centro", new LinhaDao(app).recuperarPorID("20").getStrNomeDaLinha());
    }

    @Test
    public void mostraDataDaUltimaCargaDepoisDeVoltarAoApp() throws Exception {
        // The date is seeded before the activity starts, so the label is built from it when the
        // screen opens.
        usuarioQueBaixouEm("01/06/2025");
        ConfiguracoesFragment tela = abrirConfiguracoes();
        assertEquals("Download dos pontos realizado em: 01/06/2025", tela.textUltimoDownload.getText().toString());
    }

    @Test
    public void instalacaoNovaNaoBaixouMesmoComPontosNovosNoServidor() throws Exception {
        ConfiguracoesFragment tela = abrirConfiguracoes();
        // Even with newer points on the server, a user who never downloaded sees the
        // not-downloaded message.
        assertTrue("o servidor tem pontos mais novos que a base", StaticsUtils.isPossuiAtualizacaoPontos(app));
        assertEquals("Você não realizou download dos pontos.", tela.textUltimoDownload.getText().toString());
    }

    @Test
    public void baixaPontosDeVendaUmaVez() throws Exception {
        ConfiguracoesFragment tela = abrirConfiguracoes();
        tela.btnSitPass.performClick();
        sim(); // sem Wi-Fi
        assertTrue(AppRodando.esperar(() -> controller.get().cadastroBancoServico.isFezDowloadPontosVendas(), 20000));
        assertEquals("os 8 do servidor, menos que um lote", 8, registros("SITPASS"));

        // A second tap only asks about Wi-Fi and then shows a toast saying all sales posts are
        // already stored; no download starts.
        tela.btnSitPass.performClick();
        sim();
        assertEquals(app.getString(R.string.aviso_possui_todos_pontos_vendas_baixados), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sairVoltaAoLoginComUsuarioDeslogado() throws Exception {
        usuarioQueBaixouEm(null);
        ConfiguracoesFragment tela = abrirConfiguracoes();
        tela.btnDeslogar.performClick();
        sim();
        // Logging out must start LoginActivity and finish the current activity.
        Intent proxima = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), proxima.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        // The activity is taken through its full teardown before the database is read, so the
        // check sees the state left after destruction.
        controller.pause().stop().destroy();
        // A fresh CadastroBancoServico reads the stored user, which must no longer be logged in.
        assertFalse(new CadastroBancoServico(app).obterDados().isLogado());
    }
}
