/*
 * Wraps Firebase Auth sign-in, account creation and password reset behind calls that report
 * through a FirebaseResponseListener. Each sign-in method shows a progress dialog held in pd and
 * starts an asynchronous Firebase task. When the task succeeds or fails, the method calls the
 * listener and then hides the dialog. The Google and Facebook paths fill an empty Firebase display
 * name from the provider before they report success, and account creation always sets the name.
 * getExceptionError turns failures into user messages. The password reset instead uses DialogUtils
 * and string resources directly.
 */
package br.com.qualevex.amip002.controles.login;

import android.app.Activity;
import android.app.ProgressDialog;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.modelos.Usuario;
import br.com.qualevex.amip002.util.DialogUtils;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import static br.com.qualevex.amip002.util.StringsUtils.isNullOrEmpty;

class FirebaseSignIn {
    /**
     * Compared against Class.toString(), which puts "class " before the fully qualified name, so
     * these match only an exception of exactly that class.
     */
    private static final String FIREBASEAUTHINVALIDUSEREXCEPTION = "class com.google.firebase.auth.FirebaseAuthInvalidUserException";
    private static final String FIREBASEAUTHINVALIDCREDENTIALSEXCEPTION = "class com.google.firebase.auth.FirebaseAuthInvalidCredentialsException";
    /**
     * Error codes from FirebaseAuthException.getErrorCode() that getMessageError maps to fixed
     * messages.
     */
    private static final String ERROR_EMAIL_ALREADY_IN_USE = "ERROR_EMAIL_ALREADY_IN_USE";
    private static final String ERROR_CREDENTIAL_ALREADY_IN_USE = "ERROR_CREDENTIAL_ALREADY_IN_USE";
    private static final String ERROR_WRONG_PASSWORD = "ERROR_WRONG_PASSWORD";
    private static final String ERROR_USER_NOT_FOUND = "ERROR_USER_NOT_FOUND";
    private static final String ERROR_USER_DISABLED = "ERROR_USER_DISABLED";

    private Activity context;
    /**
     * Set by showProgressDialog and cleared by hideProgressDialog, so a second hide call does
     * nothing.
     */
    private ProgressDialog pd;

    FirebaseSignIn(Activity activity) {
        context = activity;
    }

    /**
     * Builds the credential from the account's ID token alone, with no access token. On every path
     * the listener is called before the dialog is hidden.
     */
    void authWithGoogle(GoogleSignInAccount acct, FirebaseResponseListener listener){
        showProgressDialog();

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);

        FirebaseAuth.getInstance()
                .signInWithCredential(credential)
                .addOnSuccessListener( authResult -> {
                    // An existing Firebase display name is kept. Only an empty or missing one is
                    // replaced by the Google account name, and success is reported after that
                    // profile update completes, so the listener sees the new name.
                    if(isNullOrEmpty(FirebaseAuth.getInstance().getCurrentUser().getDisplayName())) {
                        UserProfileChangeRequest displayName = new UserProfileChangeRequest.Builder()
                                .setDisplayName(acct.getDisplayName())
                                .build();
                        FirebaseAuth.getInstance().getCurrentUser()
                                .updateProfile(displayName)
                                .addOnSuccessListener( aVoid -> {
                                    listener.sucessFirebaseLogin(FirebaseAuth.getInstance().getCurrentUser());
                                    hideProgressDialog();
                                })
                                .addOnFailureListener( e -> {
                                    listener.errorFirebaseLogin(getExceptionError(e));
                                    hideProgressDialog();
                                });
                    }else {
                        listener.sucessFirebaseLogin(FirebaseAuth.getInstance().getCurrentUser());
                        hideProgressDialog();
                    }
                })
                .addOnFailureListener( e -> {
                    listener.errorFirebaseLogin(getExceptionError(e));
                    hideProgressDialog();
                });
    }

    /**
     * Same flow as authWithGoogle, except that the credential comes from the Facebook token string
     * and the fallback name from the current Facebook Profile.
     */
    void authWithFacebook(AccessToken accessToken, FirebaseResponseListener listener){
        showProgressDialog();

        AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());

        FirebaseAuth.getInstance()
                .signInWithCredential(credential)
                .addOnSuccessListener( authResult -> {
                    if(isNullOrEmpty(FirebaseAuth.getInstance().getCurrentUser().getDisplayName())) {
                        UserProfileChangeRequest displayName = new UserProfileChangeRequest.Builder()
                                .setDisplayName(Profile.getCurrentProfile().getName())
                                .build();

                        FirebaseAuth.getInstance()
                                .getCurrentUser()
                                .updateProfile(displayName)
                                .addOnSuccessListener( aVoid -> {
                                    listener.sucessFirebaseLogin(FirebaseAuth.getInstance().getCurrentUser());
                                    hideProgressDialog();
                                })
                                .addOnFailureListener( e -> {
                                    listener.errorFirebaseLogin(getExceptionError(e));
                                    hideProgressDialog();
                                });
                    }else {
                        listener.sucessFirebaseLogin(FirebaseAuth.getInstance().getCurrentUser());
                        hideProgressDialog();
                    }
                })
                .addOnFailureListener( e -> {
                    listener.errorFirebaseLogin(getExceptionError(e));
                    hideProgressDialog();
                });
    }

    /**
     * Creating the user also signs it in, so getCurrentUser() in the success handler is the new
     * account. Unlike the provider flows, this path always sets the display name.
     */
    void createUserWithEmailAndPassword(Usuario usuario, FirebaseResponseListener listener){
        showProgressDialog();

        FirebaseAuth.getInstance()
                .createUserWithEmailAndPassword(usuario.getStrEmail(), usuario.getSenha())
                .addOnSuccessListener( authResult -> {
                    // getStrNome gives " " for a missing name; trimmed, an account made without a name
                    // gets none, and RmtcSignIn asks for it.
                    UserProfileChangeRequest displayName = new UserProfileChangeRequest.Builder()
                            .setDisplayName(usuario.getStrNome().trim())
                            .build();

                    FirebaseAuth.getInstance()
                            .getCurrentUser()
                            .updateProfile(displayName)
                            .addOnSuccessListener( aVoid -> {
                                listener.sucessFirebaseLogin(FirebaseAuth.getInstance().getCurrentUser());
                                hideProgressDialog();
                            })
                            .addOnFailureListener( e -> {
                                listener.errorFirebaseLogin(getExceptionError(e));
                                hideProgressDialog();
                            });
                })
                .addOnFailureListener( e -> {
                    listener.errorFirebaseLogin(getExceptionError(e));
                    hideProgressDialog();
                });
    }

    /**
     * Has no profile step: success is reported as soon as the password sign-in completes.
     */
    void authWithEmailAndPassword(String email, String senha, FirebaseResponseListener listener){
        showProgressDialog();

        FirebaseAuth.getInstance()
                .signInWithEmailAndPassword(email, senha)
                .addOnSuccessListener( authResult -> {
                    listener.sucessFirebaseLogin(FirebaseAuth.getInstance().getCurrentUser());
                    hideProgressDialog();
                })
                .addOnFailureListener( e -> {
                    listener.errorFirebaseLogin(getExceptionError(e));
                    hideProgressDialog();
                });
    }

    /**
     * Uses the DialogUtils loading dialog instead of pd and reports to no listener. The outcome is
     * shown in a warning dialog either way.
     */
    void sendPasswordResetEmail(String email) {
        DialogUtils.mostrarCarregando(context, context.getResources().getString(R.string.aguarde));

        FirebaseAuth.getInstance()
                .sendPasswordResetEmail(email)
                .addOnSuccessListener( aVoid -> {
                DialogUtils.fecharCarregando(context);
                DialogUtils.exibirDialogAviso(context, "", context.getString(R.string.recuperar_senha_sucesso));
            })
            .addOnFailureListener( e -> {
                DialogUtils.fecharCarregando(context);
                String erro;

                // The checks run in order: network failure, then an unknown user or invalid email,
                // then any other exception that has a message. Only a failure with no message is
                // logged to Crashlytics as unknown. For example, a message that contains
                // "INVALID_EMAIL" without being a network error gets recuperar_senha_erro.
                if ((e instanceof FirebaseNetworkException) || ((!isNullOrEmpty(e.getMessage())) && e.getMessage().contains("Network Error"))) {
                    erro = context.getResources().getString(R.string.aviso_sem_conexao);

                }else if((e instanceof FirebaseAuthInvalidUserException) || ((!isNullOrEmpty(e.getMessage())) && e.getMessage().contains("INVALID_EMAIL"))) {
                    erro = context.getResources().getString(R.string.recuperar_senha_erro);

                }else if (!isNullOrEmpty(e.getMessage())) {
                    erro = context.getResources().getString(R.string.men_default_recuperar_senha);

                }else {
                    FirebaseCrashlytics.getInstance().log("ERRO_DESCONHECIDO - sendPasswordResetEmail");
                    erro = context.getResources().getString(R.string.erro_desconhecido);
                }

                DialogUtils.exibirDialogAviso(context, "", erro);
            });

    }

    /**
     * Any exception from dismiss is printed and swallowed and never reaches the task callback.
     */
    private void hideProgressDialog() {
        try {
            if (pd != null) {
                pd.dismiss();
                pd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failure to show the dialog is printed and swallowed, and the sign-in still goes on.
     */
    private void showProgressDialog() {
        try {
            pd = new ProgressDialog(context);
            pd.setMessage("Aguarde, recuperando seus dados...");
            pd.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Signs out of Firebase only; GoogleSignIn.signOut handles the Google session.
     */
    void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Performs the same Firebase sign-out as signOut. The Google-side revoke is done in
     * GoogleSignIn.revokeAccess.
     */
    void revokeAccess() {
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Order matters. A user collision is also a FirebaseAuthException, so it is tested first and
     * gets its own message. Other FirebaseAuthExceptions are mapped by error code in
     * getMessageError. Only exceptions outside these types reach the class-name switch, and an
     * unmatched one keeps the default message.
     */
    private String getExceptionError(Exception e){
        String retorno = "Erro ao realizar login.";

        if(e.getClass() == null){
            retorno = "Erro ao realizar login.";
        }else if(e instanceof FirebaseAuthUserCollisionException){
            retorno = "E-mail já cadastrado";
        }else if(e instanceof FirebaseAuthException){
            retorno = getMessageError((FirebaseAuthException) e);
        }else if(e instanceof FirebaseNetworkException){
            retorno = "Verifique sua conexão e tente novamente.";
        }else {
            switch (e.getClass().toString()) {
                case FIREBASEAUTHINVALIDUSEREXCEPTION:
                case FIREBASEAUTHINVALIDCREDENTIALSEXCEPTION:
                    retorno = "Informações inconsistentes. Verifique seu e-mail e/ou senha.";
                    break;
            }
        }
        return retorno;
    }

    private String getMessageError(FirebaseAuthException e) {
        String errorMessage;

        // A code not listed here falls back to the exception's own message; for example,
        // ERROR_INVALID_EMAIL passes its message through unchanged.
        switch (e.getErrorCode()) {
            case ERROR_CREDENTIAL_ALREADY_IN_USE:
                errorMessage = "Os dados informados estão sendo utilizados por outro usuário.";
                break;
            case ERROR_EMAIL_ALREADY_IN_USE:
                errorMessage = "Já existe uma conta com esse email.";
                break;
            case ERROR_USER_DISABLED:
                errorMessage = "Usuário desabilitado.";
                break;
            case ERROR_USER_NOT_FOUND:
                errorMessage = "Usuário não encontrado.";
                break;
            case ERROR_WRONG_PASSWORD:
                errorMessage = "Senha inválida.";
                break;
            default:
                errorMessage = e.getMessage();
                break;
        }

        return errorMessage;
    }
}
