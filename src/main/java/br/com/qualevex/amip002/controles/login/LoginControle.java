/*
 * Connects the login screen to the provider sign-in helpers and to RmtcSignIn. startControler must
 * run first: it casts the context to LoginActivity and creates the RmtcSignIn, GoogleSignIn and
 * FacebookSignIn helpers. The provider helpers call salvarDados, which builds a Usuario, sets it
 * on RmtcSignIn and then sends. The email-and-password paths check the form fields, build the same
 * kind of Usuario, and ask RmtcSignIn to sign in or to create the account. Activity result and
 * stop events go to the Google helper.
 */
package br.com.qualevex.amip002.controles.login;

import android.content.Context;
import android.content.Intent;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.LoginActivity;
import br.com.qualevex.amip002.modelos.Usuario;
import br.com.qualevex.amip002.util.DialogUtils;
import br.com.qualevex.amip002.util.ValidaEmail;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import static br.com.qualevex.amip002.util.StringsUtils.isNullOrEmpty;

public class LoginControle {
    private LoginActivity loginActivity;
    private GoogleSignIn googleControle;
    private RmtcSignIn rmtcSignIn;

    public void startControler(Context context){
        // Throws ClassCastException unless the context is a LoginActivity.
        this.loginActivity = (LoginActivity) context;

        rmtcSignIn = new RmtcSignIn(loginActivity);
        googleControle = new GoogleSignIn(loginActivity);
        new FacebookSignIn(loginActivity);
    }

    /**
     * The user must be set on rmtcSignIn before enviaDadosRmtc runs, which is why setUser comes
     * first.
     */
    void salvarDados(String strOrigem, String strUrlFoto, String strNome, String strEmail, String strTelefone, String senha){
        setUser(strOrigem, strUrlFoto, strNome, strEmail, strTelefone, senha);

        rmtcSignIn.enviaDadosRmtc();
    }

    /**
     * Each call replaces the Usuario held by rmtcSignIn. The provider paths pass an empty phone
     * and password; the form paths pass an empty name, photo and phone.
     */
    private void setUser(String strOrigem, String strUrlFoto, String strNome, String strEmail, String strTelefone, String senha){
        Usuario user = new Usuario();

        user.setStrNome(strNome);
        user.setStrEmail(strEmail);
        user.setStrTelefone(strTelefone);
        user.setStrOrigem(strOrigem);
        user.setStrUrlFoto(strUrlFoto);
        user.setSenha(senha);

        rmtcSignIn.setUsuario(user);
    }

    public void realizaLoginGoogle() {
        try {
            if (checkPlayServices()){
                // The loading dialog opened here is closed in onActivityResult when the picker
                // returns.
                DialogUtils.mostrarCarregando(loginActivity);
                googleControle.signIn();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * If Play services are missing but the user can fix the problem, the platform's error dialog
     * is shown. Either way the method returns false, so Google login does not start.
     */
    public boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(loginActivity);

        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(loginActivity, result, 2404).show();
            }
            return false;
        }

        return true;
    }

    public void loginPeloAplicativo(){
        String email = loginActivity.editTextEmail.getText().toString();
        String senha = loginActivity.editTextSenha.getText().toString();

        // All three checks must pass. An empty field or an address that ValidaEmail rejects shows
        // the fill-in warning instead.
        if(!isNullOrEmpty(email) && !isNullOrEmpty(senha) && ValidaEmail.validate(email)){
            setUser("Aplicativo", "", "", email, "", senha);
            rmtcSignIn.signInUserAndPassword();

        }else {
            DialogUtils.exibirDialogAviso(loginActivity, "", loginActivity.getResources().getString(R.string.preencha_dados));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The loading dialog is closed for every result, including other request codes, before
        // only the Google result is routed on.
        DialogUtils.fecharCarregando(loginActivity);

        if (requestCode == GoogleSignIn.RC_SIGN_IN) {
            googleControle.verifySignIn(data);
        }
    }

    public void onStop() {
        googleControle.onStop();
    }

    public void criarConta(){
        String email = loginActivity.editTextEmail.getText().toString();
        String senha = loginActivity.editTextSenha.getText().toString();

        // The same check as loginPeloAplicativo, before any account is created.
        if(!isNullOrEmpty(email) && !isNullOrEmpty(senha) && ValidaEmail.validate(email)){
            setUser("Aplicativo", "", "", email, "", senha);
            rmtcSignIn.createUser();
        }else {
            DialogUtils.exibirDialogAviso(loginActivity, "", loginActivity.getResources().getString(R.string.preencha_dados));
        }
    }

    public void sairGoogle() {
        googleControle.signOut();
    }

    public void forgotPassword(String email){
        // An empty or invalid address shows the email warning and returns without calling
        // rmtcSignIn.
        if(isNullOrEmpty(email) || !ValidaEmail.validate(email)){
            DialogUtils.exibirDialogAviso(loginActivity, "", loginActivity.getResources().getString(R.string.email_valido));
            return;
        }

        rmtcSignIn.recuperarSenhaFirebase(email);
    }


}
