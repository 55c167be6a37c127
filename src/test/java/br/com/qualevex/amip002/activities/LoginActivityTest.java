/*
 * Builds LoginActivity under Robolectric and plays each sign-in path through its buttons. The
 * tests assert on dialogs, toasts, the activity that gets started and the user row saved by
 * CadastroBancoServico. Every test starts from the state set up in abreLogin. The helpers digita
 * and clica fill the fields and tap a button, entrou checks a successful entry, and salvo and
 * mensagem read back the saved user and the text of the dialog showing. Firebase, Google and
 * Facebook are driven through their static entry points and result intents.
 */
package br.com.qualevex.amip002.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import br.com.qualevex.amip002.AppRodando;
import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.modelos.Usuario;
import br.com.qualevex.amip002.sql.CadastroBancoServico;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * A tela de login como o usuário a usa: e-mail e senha, nova conta, senha esquecida, Google e
 * Facebook, pelos substitutos do Firebase, do Google e do Facebook.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Rebuilt in abreLogin before each test, and again midway through the Google and Facebook
     * test.
     */
    private LoginActivity login;

    @Before
    public void abreLogin() throws Exception {
        // The database is reset and every user is logged out before the activity is built, so no
        // saved logged-in user is present when LoginActivity starts.
        AppRodando.bancoNovo();
        new CadastroBancoServico(RuntimeEnvironment.getApplication()).deslogarTodosUsuarios();
        login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
    }

    private void digita(String email, String senha) {
        login.editTextEmail.setText(email);
        login.editTextSenha.setText(senha);
    }

    private void clica(int id) {
        login.findViewById(id).performClick();
        // A 100 ms pause after the click lets callbacks posted by the sign-in calls run before the
        // test asserts.
        AppRodando.esperar(() -> false, 100);
    }

    /** O login abriu a MainActivity com o nome; o usuário ficou salvo e logado. */
    private Intent entrou(String nome) {
        // getNextStartedActivity removes the intent it returns from the queue. Each successful
        // entry can therefore be checked only once, and a later null means nothing else started.
        Intent aberta = shadowOf(login).getNextStartedActivity();
        assertNotNull("a MainActivity não abriu", aberta);
        assertEquals(MainActivity.class.getName(), aberta.getComponent().getClassName());
        assertEquals(nome, aberta.getStringExtra("Nome"));
        // The activity must finish itself after starting MainActivity, and the saved user must
        // carry the same name that was passed in the "Nome" extra.
        assertTrue(login.isFinishing());
        Usuario salvo = new CadastroBancoServico(login).obterDados();
        assertTrue(salvo.isLogado());
        assertEquals(nome, salvo.getStrNome());
        return aberta;
    }

    private Usuario salvo() {
        return new CadastroBancoServico(login).obterDados();
    }

    private static String mensagem() {
        // Reads android.R.id.message, so it only fits a dialog built with a plain message. It
        // throws if no dialog is showing.
        TextView texto = AppRodando.dialogo().findViewById(android.R.id.message);
        return texto.getText().toString();
    }

    @Test
    public void novaContaPedeONomeEAbreOInicio() throws Exception {
        // A new account has no display name, so LoginActivity asks for one in a dialog fragment
        // before entering.
        digita("bia@exemplo.com", "segredo1");
        clica(R.id.btn_criar_conta);

        // A conta nova não tem nome: o diálogo o pede.
        DialogFragment nome = (DialogFragment) login.getFragmentManager().findFragmentByTag("");
        assertNotNull(nome);
        ((EditText) nome.getView().findViewById(R.id.edit_name)).setText("Bia Lima");
        nome.getView().findViewById(R.id.btn_save).performClick();
        AppRodando.esperar(() -> false, 100);

        Intent inicio = entrou("Bia Lima");
        assertEquals("bia@exemplo.com", salvo().getStrEmail());
        // Accounts created with e-mail and password are saved with origin "Aplicativo"; the Google
        // and Facebook entries below are saved as "Google+" and "Facebook".
        assertEquals("Aplicativo", salvo().getStrOrigem());
        AppRodando.servidor();
        // MainActivity is built from the very intent the login started, so the "Nome" extra
        // reaches nomeUsuario.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, inicio).setup().get();
        assertEquals("Bia Lima", main.nomeUsuario.getText().toString());
    }

    @Test
    public void emailOuSenhaErradosMostramAMensagemECertosEntram() {
        // Creates the account directly, sets its display name, then signs out, so entering must go
        // through the button.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("caio@exemplo.com", "segredo2");
        FirebaseAuth.getInstance().getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName("Caio Reis").build());
        FirebaseAuth.getInstance().signOut();

        // With both fields empty, the button shows the fill-in message as a dialog. The Firebase
        // errors that follow come back as toasts instead.
        clica(R.id.btn_entrar);
        assertEquals(login.getString(R.string.preencha_dados), mensagem());
        digita("outro@exemplo.com", "segredo2");
        clica(R.id.btn_entrar);
        assertEquals("Usuário não encontrado.", ShadowToast.getTextOfLatestToast());
        digita("caio@exemplo.com", "errada");
        clica(R.id.btn_entrar);
        assertEquals("Senha inválida.", ShadowToast.getTextOfLatestToast());
        // Creating an account with an e-mail already registered is refused with a toast. None of
        // the failed attempts up to here started an activity.
        clica(R.id.btn_criar_conta);
        assertEquals("E-mail já cadastrado", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        digita("caio@exemplo.com", "segredo2");
        clica(R.id.btn_entrar);
        entrou("Caio Reis");
    }

    @Test
    public void carregandoCanceladoVoltaNaProximaTentativa() {
        // The loading dialog from the forgot-password call is cancelled with back before the
        // answer arrives. The error message must still show, and the next tap must open a loading
        // dialog again.
        digita("ninguem@exemplo.com", "");
        login.findViewById(R.id.btn_esqueci_senha).performClick();
        AppRodando.dialogo().onBackPressed(); // o usuário cancela o "Aguarde"
        AppRodando.esperar(() -> false, 100);
        assertEquals(login.getString(R.string.recuperar_senha_erro), mensagem());
        AppRodando.dialogo().dismiss();
        login.findViewById(R.id.btn_esqueci_senha).performClick();
        assertNotNull(AppRodando.dialogo());
    }

    @Test
    public void novaContaComCamposVaziosPedeOsDados() {
        clica(R.id.btn_criar_conta);
        assertEquals(login.getString(R.string.preencha_dados), mensagem());
        // Empty fields stop the flow before any account call: no name dialog appears and no
        // Firebase user is signed in.
        assertNull(login.getFragmentManager().findFragmentByTag(""));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void senhaEsquecida() {
        // A text without @ gets the valid-e-mail message. An unknown address gets the error text,
        // and a registered one gets the success text.
        digita("sem-arroba", "");
        clica(R.id.btn_esqueci_senha);
        assertEquals(login.getString(R.string.email_valido), mensagem());
        digita("ninguem@exemplo.com", "");
        clica(R.id.btn_esqueci_senha);
        assertEquals(login.getString(R.string.recuperar_senha_erro), mensagem());
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("dora@exemplo.com", "segredo3");
        digita("dora@exemplo.com", "");
        clica(R.id.btn_esqueci_senha);
        assertEquals(login.getString(R.string.recuperar_senha_sucesso), mensagem());
    }

    @Test
    public void googleEFacebookEntramComAContaQueVoltou() {
        clica(R.id.btn_google);
        // Tapping Google starts an activity for result with the Google sign-in action. The test
        // answers that same intent with an account carrying e-mail, name and ID token.
        ShadowActivity.IntentForResult pedido = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", pedido.intent.getAction());
        Intent conta = new Intent().putExtra("email", "davi@exemplo.com").putExtra("display_name", "Davi Rocha")
                .putExtra("id_token", "token-google-davi");
        shadowOf(login).receiveResult(pedido.intent, Activity.RESULT_OK, conta);
        AppRodando.esperar(() -> false, 100);
        entrou("Davi Rocha");
        assertEquals("Google+", salvo().getStrOrigem());

        // Logs everyone out and builds a fresh LoginActivity, so the Facebook entry is checked on
        // its own.
        new CadastroBancoServico(RuntimeEnvironment.getApplication()).deslogarTodosUsuarios();
        login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        // O botão do Facebook terminou o login dele: o token e o perfil atuais mudam.
        Profile.setCurrentProfile(new Profile("4242", "Eva Prado", "eva@exemplo.com"));
        AccessToken.setCurrentAccessToken(new AccessToken("token-facebook-eva"));
        // Changing the current Facebook token and profile is enough to make LoginActivity enter,
        // with no tap. The name and e-mail come from the profile.
        AppRodando.esperar(() -> false, 100);
        entrou("Eva Prado");
        assertEquals("Facebook", salvo().getStrOrigem());
        assertEquals("eva@exemplo.com", salvo().getStrEmail());
    }
}
