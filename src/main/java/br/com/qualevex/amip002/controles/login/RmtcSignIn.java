/*
 * Drives Firebase email/password sign-in and account creation for the user set through setUsuario,
 * then saves that user locally and opens MainActivity. Sign-in and creation show a loading
 * indicator and hand off to FirebaseSignIn with this object as the listener. On success,
 * sucessFirebaseLogin first asks for a display name if the Firebase account has none and updates
 * the profile, and only then continues to enviaDadosRmtc. setUsuario must be called before signing
 * in, because the email, password and later the name are read from that field.
 */
package br.com.qualevex.amip002.controles.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.dialog.NameDialog;
import br.com.qualevex.amip002.modelos.Usuario;
import br.com.qualevex.amip002.sql.CadastroBancoServico;
import br.com.qualevex.amip002.util.DialogUtils;
import br.com.qualevex.amip002.util.StringsUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;

public class RmtcSignIn implements FirebaseResponseListener {

    private Activity activity;
    private Usuario usuario;

    private FirebaseSignIn firebaseSignIn;

    public RmtcSignIn(Activity activity) {
        this.activity = activity;

        firebaseSignIn = new FirebaseSignIn(activity);
    }

    private void iniciarMainActivity() {
        // The user is marked as logged in before saving, so the stored record reflects the open
        // session.
        usuario.setLogado(true);
        new CadastroBancoServico(activity).salvarDados(usuario);
        Intent intent = new Intent(activity, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Nome", usuario.getStrNome());
        bundle.putString("UrlFoto", usuario.getStrUrlFoto());
        // Copies the data URI of the intent that started this activity onto the new intent, so it
        // carries over after this screen finishes.
        intent.putExtras(bundle).setData(activity.getIntent().getData());

        // The loader is closed before switching screens, and finish() removes this login screen so
        // Back does not return to it.
        DialogUtils.fecharCarregando(activity);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Seta os dados do usuario e da acesso as telas internas ({@link MainActivity}).
     */
    void enviaDadosRmtc() {
        // Both failure branches show the same warning: no user has been set, or Firebase has no
        // signed-in user.
        if (usuario == null)
            DialogUtils.exibirDialogAviso(activity, "", "Verifique suas informações e tente novamente.");
        else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            // The current Firebase profile holds either the existing display name or the one just
            // saved from NameDialog.
            usuario.setStrNome(FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
            DialogUtils.mostrarCarregando(activity);
            iniciarMainActivity();
        } else
            DialogUtils.exibirDialogAviso(activity, "", "Verifique suas informações e tente novamente.");
    }

    /**
     * Realiza login no firebase com usuário e senha.
     */
    void signInUserAndPassword() {
        DialogUtils.mostrarCarregando(activity);
        firebaseSignIn.authWithEmailAndPassword(usuario.getStrEmail(), usuario.getSenha(), this);
    }

    /**
     * Cria um novo usuário.
     */
    public void createUser() {
        DialogUtils.mostrarCarregando(activity);
        firebaseSignIn.createUserWithEmailAndPassword(usuario, this);
    }

    /**
     * Fecha o carregamento e exibe a mensagem de erro.
     *
     * @param mensagem Mensagem de erro.
     */
    private void erroBuscaDados(String mensagem) {
        DialogUtils.fecharCarregando(activity);
        DialogUtils.exibirDialogAviso(activity, "", mensagem);
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }


    @Override
    public void sucessFirebaseLogin(FirebaseUser firebaseUser) {
        // An account without a display name must supply one first; the loader is hidden while the
        // dialog waits for input and shown again once a name is submitted.
        if (StringsUtils.isNullOrEmpty(firebaseUser.getDisplayName())) {
            DialogUtils.fecharCarregando(activity);
            final NameDialog nameDialog = new NameDialog();
            nameDialog.setNameListerner(nome -> {
                nameDialog.dismissAllowingStateLoss();
                DialogUtils.mostrarCarregando(activity);
                // The flow continues only after the profile update succeeds, so enviaDadosRmtc
                // reads the new name; a failure closes the loader and shows a toast through
                // errorFirebaseLogin.
                firebaseUser.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(nome).build())
                        .addOnSuccessListener(aVoid -> enviaDadosRmtc()).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        errorFirebaseLogin("Verifique sua conexão e tente novamente.");
                    }
                });

            });
            nameDialog.show(activity.getFragmentManager(), "");
        } else
            enviaDadosRmtc();
    }

    @Override
    public void errorFirebaseLogin(String message) {
        DialogUtils.fecharCarregando(activity);
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Unlike the sign-in methods, this shows no loader and does not pass this object as a
     * listener.
     */
    void recuperarSenhaFirebase(String email) {
        firebaseSignIn.sendPasswordResetEmail(email);
    }
}
