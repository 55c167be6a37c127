/*
 * Drives the bus Wi-Fi flow in Robolectric. Each test starts with a fresh database and no
 * logged-in user. abreOLink then saves a logged-in user, starts MainActivity, waits for the push
 * id to be sent and delivers the Wi-Fi link as a new intent. tela reads the fragment currently in
 * frame_container, clica clicks a view and lets 200 ms run, and assisteOVideo plays the server's
 * clip through the shadow video player up to a chosen position. The tests that reach the access
 * screen call naRedeDoOnibus first; the test that skips it gets the server's out-of-network
 * message instead.
 */
package br.com.qualevex.amip002.controles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import br.com.qualevex.amip002.AppRodando;
import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.LoginActivity;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.activities.fragment_activity.ConectarWifiAcessoFragment;
import br.com.qualevex.amip002.activities.fragment_activity.ConectarWifiNewFragment;
import br.com.qualevex.amip002.activities.fragment_activity.ConectarWifiVideoFragment;
import br.com.qualevex.amip002.activities.fragment_activity.DadosWifiFragment;
import br.com.qualevex.amip002.modelos.Usuario;
import br.com.qualevex.amip002.modelos.UsuarioWifi;
import br.com.qualevex.amip002.sql.CadastroBancoServico;
import br.com.qualevex.amip002.sql.dao.UsuarioWifiDao;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/**
 * O Wi-Fi do ônibus pelo link "rmtc://wifi": CPF e data de nascimento, o vídeo que o servidor
 * serve e o acesso liberado.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {

    /**
     * The deep link every test opens, either as a new intent on a running MainActivity or as the
     * launch intent of a fresh one.
     */
    private static final Uri LINK = Uri.parse("rmtc://wifi");

    /**
     * Application context shared by the database service, the DAO and the WifiManager lookups.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void semUsuarios() throws Exception {
        // Fresh database plus every user logged out, so the user abreOLink saves is the only
        // logged one and the no-login test really starts without a session.
        AppRodando.bancoNovo();
        new CadastroBancoServico(app).deslogarTodosUsuarios();
    }

    /** O usuário logado, já cadastrado no servidor, com o app aberto; o link chega por cima. */
    private MainActivity abreOLink(boolean cadastradoNoWifi) throws Exception {
        Usuario usuario = new Usuario();
        usuario.setStrNome("Ivo Nunes");
        // System.nanoTime makes the e-mail differ on every call, so tests in the same JVM do not
        // reuse one account.
        usuario.setStrEmail("ivo." + System.nanoTime() + "@exemplo.com");
        usuario.setLogado(true);
        new CadastroBancoServico(app).salvarDados(usuario);
        ActivityController<MainActivity> controller = AppRodando.iniciar();
        // Waits up to 10 s for the "enviou_id_push" flag that startup sets once registration went
        // through; only after that is controller.get().user read for its id.
        assertTrue(AppRodando.esperar(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("enviou_id_push", false), 10000));
        // When cadastradoNoWifi is true, a UsuarioWifi row keyed by the activity user's id is
        // stored in the same formats the form saves, so the link skips the data form and opens the
        // video step.
        if (cadastradoNoWifi) {
            UsuarioWifi wifi = new UsuarioWifi();
            wifi.setId(controller.get().user.getId());
            wifi.setCpf("529.982.247-25");
            wifi.setDataNascimento("15/05/1990");
            new UsuarioWifiDao(app).salvar(wifi);
        }
        // newIntent hands the link to the activity that is already running, as a link tapped while
        // the app is open would.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, LINK));
        // A condition that is never true makes esperar simply run the app for 200 ms, letting the
        // fragment transaction settle.
        AppRodando.esperar(() -> false, 200);
        return controller.get();
    }

    private static Fragment tela(MainActivity activity) {
        // The flow replaces the fragment at each step, so tests call this again after every step
        // instead of keeping an old reference.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static void clica(Fragment tela, int id) {
        tela.getView().findViewById(id).performClick();
        AppRodando.esperar(() -> false, 200);
    }

    /** Passo do vídeo: o servidor manda o clipe de 15 s, que toca até a posição fim; devolve o cronômetro. */
    private static TextView assisteOVideo(MainActivity activity, int fim) throws Exception {
        // btn_step1 on ConectarWifiNewFragment moves to ConectarWifiVideoFragment, which shows the
        // video inside its AlertDialog field.
        clica(tela(activity), R.id.btn_step1);
        assertTrue(tela(activity) instanceof ConectarWifiVideoFragment);
        AlertDialog dialogo = ((ConectarWifiVideoFragment) tela(activity)).dialog;
        VideoView video = dialogo.findViewById(R.id.videoView);
        ShadowVideoView player = shadowOf(video);
        // The URI and the prepared listener are set only after the server answers, so this waits
        // up to 10 s for both.
        assertTrue(AppRodando.esperar(() -> player.getVideoURIString() != null && player.getOnPreparedListener() != null, 10000));
        // Opening the URI checks that the server really serves a non-empty clip at that address.
        try (InputStream clipe = new URL(player.getVideoURIString()).openStream()) {
            assertTrue(clipe.readAllBytes().length > 0);
        }
        // The shadow player has no real media, so the duration is set by hand before onPrepared;
        // onPrepared starts the countdown, and 15000 ms gives "Aguarde 15 segundos".
        player.setDuration(15000);
        player.getOnPreparedListener().onPrepared(null);
        assertEquals("Aguarde 15 segundos", ((TextView) dialogo.findViewById(R.id.videoTimer)).getText().toString());
        // fim is where playback stops: 15000 is exactly the duration, 15040 is 40 ms past it and
        // 14990 is 10 ms short of it.
        video.seekTo(fim);
        return dialogo.findViewById(R.id.videoTimer);
    }

    private void naRedeDoOnibus() throws Exception {
        // Takes the current connection info, gives it a fixed inet address and installs it on the
        // shadow WifiManager, so the app sees the device on the bus network.
        WifiInfo rede = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        rede.setInetAddress(InetAddress.getByName("10.0.0.7"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(rede);
    }

    @Test
    public void linkPedeCpfENascimentoMostraOVideoELibera() throws Exception {
        naRedeDoOnibus();
        MainActivity activity = abreOLink(false);
        DadosWifiFragment dados = (DadosWifiFragment) tela(activity);

        ((EditText) dados.getView().findViewById(R.id.edit_cpf_wifi)).setText("52998224725");
        clica(dados, R.id.relative_data_nascimento);
        DatePickerDialog calendario = (DatePickerDialog) AppRodando.dialogo();
        // DatePicker months start at 0, so month 4 is May, which is why "15/05/1990" is expected
        // in the DAO.
        calendario.updateDate(1990, 4, 15);
        calendario.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Lets the picker's listener write the date into the form before it is submitted.
        AppRodando.esperar(() -> false, 100);
        clica(dados, R.id.btn_conectar_wifi);

        // A successful submit replaces the form with ConectarWifiNewFragment, and by then the data
        // is already stored under the user's id.
        assertTrue(AppRodando.esperar(() -> tela(activity) instanceof ConectarWifiNewFragment, 10000));
        UsuarioWifi salvo = new UsuarioWifiDao(app).recuperarPorID(activity.user.getId());
        assertEquals("529.982.247-25", salvo.getCpf());
        assertEquals("15/05/1990", salvo.getDataNascimento());

        assisteOVideo(activity, 15000);
        assertTrue(AppRodando.esperar(() -> tela(activity) instanceof ConectarWifiAcessoFragment, 10000));
        assertTrue(AppRodando.textos(activity).contains("Acesso à internet liberado. Boa viagem!"));
    }

    /** O vídeo que para um pouco depois da duração também libera, e o cronômetro não recomeça. */
    @Test
    public void videoQuePassaDaDuracaoLiberaUmaVez() throws Exception {
        naRedeDoOnibus();
        MainActivity activity = abreOLink(true);
        // Seeking 40 ms past the 15000 ms duration.
        TextView cronometro = assisteOVideo(activity, 15040);
        assertTrue(AppRodando.esperar(() -> tela(activity) instanceof ConectarWifiAcessoFragment, 10000));
        // Another 300 ms so that a second countdown, if one had started, would have written its
        // text.
        AppRodando.esperar(() -> false, 300);
        // um segundo cronômetro, que não sabe a duração, contaria "-15"
        assertFalse(cronometro.getText().toString(), cronometro.getText().toString().contains("-"));
    }

    /** O vídeo que acaba parado um pouco antes da duração também libera. */
    @Test
    public void videoQueAcabaAntesDaDuracaoLibera() throws Exception {
        naRedeDoOnibus();
        MainActivity activity = abreOLink(true);
        // The returned countdown lives in the dialog, so its root view leads to the VideoView.
        VideoView video = assisteOVideo(activity, 14990).getRootView().findViewById(R.id.videoView);
        assertTrue(AppRodando.esperar(() -> shadowOf(video).getOnCompletionListener() != null, 2000));
        // Firing onCompletion by hand is how playback ends with the shadow player, here after
        // stopping at 14990.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(AppRodando.esperar(() -> tela(activity) instanceof ConectarWifiAcessoFragment, 10000));
    }

    @Test
    public void cpfInvalidoESemNascimentoSaoRecusados() throws Exception {
        // naRedeDoOnibus is not needed because the flow never leaves the form.
        MainActivity activity = abreOLink(false);
        DadosWifiFragment dados = (DadosWifiFragment) tela(activity);
        ((EditText) dados.getView().findViewById(R.id.edit_cpf_wifi)).setText("12345678900");
        clica(dados, R.id.btn_conectar_wifi);

        TextView mensagem = AppRodando.dialogo().findViewById(android.R.id.message);
        // The dialog text is the CPF error followed directly by the birth-date error, with nothing
        // between them.
        assertEquals(activity.getString(R.string.cpf_invalido) + activity.getString(R.string.data_nascimento_invalida), mensagem.getText().toString());
        assertEquals(dados, tela(activity));
        // A rejected form leaves no UsuarioWifi row for the user.
        assertEquals(null, new UsuarioWifiDao(app).recuperarPorID(activity.user.getId()));
    }

    @Test
    public void foraDaRedeDoOnibusMostraAMensagemDoServidor() throws Exception {
        // Já cadastrado para o Wi-Fi: o link vai direto ao passo do vídeo.
        MainActivity activity = abreOLink(true);
        // With a stored UsuarioWifi row, the link opens the video step directly.
        assertTrue(tela(activity) instanceof ConectarWifiNewFragment);
        assisteOVideo(activity, 15000);
        // Without the bus network, finishing the video yields a dialog carrying the server's
        // message, and the screen stays on the video fragment.
        assertTrue(AppRodando.esperar(() -> AppRodando.dialogo() instanceof AlertDialog
                && AppRodando.textos(AppRodando.dialogo().getWindow().getDecorView()).contains("Aparelho fora da rede Wi-Fi"), 10000));
        assertTrue(tela(activity) instanceof ConectarWifiVideoFragment);
    }

    @Test
    public void linkSemLoginPassaPeloLoginEVoltaAoWifi() throws Exception {
        AppRodando.servidor();
        String email = "julia." + System.nanoTime() + "@exemplo.com";
        // Creates a Firebase account, names it and signs out, so the account exists but
        // MainActivity starts without a session.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "segredo4");
        FirebaseAuth.getInstance().getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName("Júlia Melo").build());
        FirebaseAuth.getInstance().signOut();

        // This time the link is the launch intent of a new MainActivity, not a new intent on a
        // running one.
        MainActivity inicio = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, LINK)).setup().get();
        Intent paraLogin = shadowOf(inicio).getNextStartedActivity();
        // With no session, MainActivity starts LoginActivity with the "conectando_wifi" extra set
        // to true and finishes itself.
        assertEquals(LoginActivity.class.getName(), paraLogin.getComponent().getClassName());
        assertTrue(paraLogin.getBooleanExtra("conectando_wifi", false));
        assertTrue(inicio.isFinishing());

        // The login screen is built from that same intent, so it receives the flag.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, paraLogin).setup().get();
        login.editTextEmail.setText(email);
        login.editTextSenha.setText("segredo4");
        login.findViewById(R.id.btn_entrar).performClick();
        AppRodando.esperar(() -> false, 200);
        // After login, the next started activity is the way back; building MainActivity from it
        // must land on the data form, since this user has no UsuarioWifi row.
        Intent deVolta = shadowOf(login).getNextStartedActivity();
        assertNotNull(deVolta);

        MainActivity wifi = Robolectric.buildActivity(MainActivity.class, deVolta).setup().get();
        AppRodando.esperar(() -> false, 200);
        assertTrue(tela(wifi) instanceof DadosWifiFragment);
    }
}
