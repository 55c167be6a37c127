/*
 * Checks the stop-update notice for a user who has loaded all stops, keyed on a stored base date.
 * The check runs at startup. When the server has newer stops, it sets a flag in the
 * data_base_atualizacao preferences, and the next resume shows a warning whose positive button
 * opens the settings screen. A negative answer keeps the warning away on later returns. A base
 * date newer than the server's stops leaves the flag false with no warning. Each test calls
 * baixouPontosEm before starting the activity, so the date is in place when the check runs.
 */
package br.com.qualevex.amip002.controles;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import br.com.qualevex.amip002.AppRodando;
import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.activities.fragment_activity.ConfiguracoesFragment;
import br.com.qualevex.amip002.modelos.Usuario;
import br.com.qualevex.amip002.sql.dao.UsuarioDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Ao voltar ao app, pergunta ao servidor se há pontos mais novos que a base baixada e avisa o
 * usuário que já baixou os pontos.
 */
@RunWith(RobolectricTestRunner.class)
public class PossuiAtualizacaoPontoControlerTest {

    /** O usuário baixou os pontos na data dada (dd/MM/yyyy). */
    private static SharedPreferences baixouPontosEm(String data) throws Exception {
        // Starts from a new database holding only user 1, marked as having loaded all stops.
        AppRodando.bancoNovo();
        Application app = RuntimeEnvironment.getApplication();
        Usuario usuario = new Usuario();
        usuario.setId(1);
        usuario.setCarregouTodosPontoLinhas(true);
        new UsuarioDao(app).salvar(usuario);
        // The preferences file and key share the name; commit writes before returning, so the date
        // is there when the activity starts.
        SharedPreferences base = app.getSharedPreferences("data_base_atualizacao", Context.MODE_PRIVATE);
        base.edit().putString("data_base_atualizacao", data).commit();
        return base;
    }

    @Test
    public void pontosNovosNoServidorAvisamAoVoltarEAbremConfiguracoes() throws Exception {
        // o servidor tem pontos de 02/06/2025, mais novos que a base de 01/03/2025
        SharedPreferences base = baixouPontosEm("01/03/2025");
        ActivityController<MainActivity> controller = AppRodando.iniciar();
        MainActivity activity = controller.get();
        // The startup check sets the flag once the server's 02/06/2025 stops are found newer than
        // 01/03/2025; a missing key reads as false.
        assertTrue(AppRodando.esperar(() -> base.getBoolean("possui_atualizacao_pontos", false), 8000));
        // Closes the dialog open after startup so the one after resume can be told apart.
        AppRodando.dialogo().dismiss();

        // Pause then resume stands for leaving and returning to the app, when the warning appears.
        controller.pause().resume();
        AlertDialog aviso = (AlertDialog) AppRodando.dialogo();
        assertTrue(AppRodando.textos(aviso.getWindow().getDecorView()).contains(activity.getString(R.string.aviso_novas_atualizacoes_ponto_linha)));
        // Accepting leads to the settings fragment after a short wait.
        aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRodando.esperar(() -> false, 500);
        assertNotNull(AppRodando.fragmento(activity, ConfiguracoesFragment.class));
    }

    /** Respondido, o aviso não volta enquanto o servidor só tiver os pontos já avisados. */
    @Test
    public void avisoRespondidoNaoVoltaNosRetornosSeguintes() throws Exception {
        SharedPreferences base = baixouPontosEm("01/03/2025");
        ActivityController<MainActivity> controller = AppRodando.iniciar();
        assertTrue(AppRodando.esperar(() -> base.getBoolean("possui_atualizacao_pontos", false), 8000));
        AppRodando.dialogo().dismiss();
        controller.pause().resume();
        ((AlertDialog) AppRodando.dialogo()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRodando.esperar(() -> false, 1000); // a resposta da verificação deste retorno
        // On the following return no dialog appears.
        controller.pause().resume();
        assertNull(AppRodando.dialogo());
    }

    @Test
    public void semPontosMaisNovosNaoHaAviso() throws Exception {
        // 20/06/2025 is after the server's newest stops, so there is nothing to announce.
        SharedPreferences base = baixouPontosEm("20/06/2025");
        ActivityController<MainActivity> controller = AppRodando.iniciar();
        // Waits for the key to be written, then reads it with default true, so a missing key fails
        // the assertion.
        AppRodando.esperar(() -> base.contains("possui_atualizacao_pontos"), 8000);
        assertFalse(base.getBoolean("possui_atualizacao_pontos", true));
        AppRodando.dialogo().dismiss();
        controller.pause().resume();
        AppRodando.esperar(() -> false, 500);
        assertNull(AppRodando.dialogo());
    }
}
