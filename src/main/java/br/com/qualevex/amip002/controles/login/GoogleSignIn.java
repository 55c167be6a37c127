/*
 * Runs the Google account sign-in, passes the result into Firebase Auth and then gives the Google
 * profile to the login controller. The constructor builds a GoogleApiClient auto-managed by the
 * activity, with options that request an ID token for the web client id and the email. signIn
 * launches the picker with RC_SIGN_IN. The result returns through LoginControle.onActivityResult
 * into verifySignIn, which stores it and asks FirebaseSignIn to authenticate. When Firebase
 * succeeds, the stored result supplies name, photo and email, saved with origin "Google+". Errors
 * show a toast.
 */
package br.com.qualevex.amip002.controles.login;

import android.content.Intent;
import android.widget.Toast;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.LoginActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseUser;

class GoogleSignIn implements GoogleApiClient.OnConnectionFailedListener, FirebaseResponseListener {
    /**
     * Request code that LoginControle.onActivityResult compares against to send the picker's
     * result back here.
     */
    static final int RC_SIGN_IN = 9001;
    private GoogleApiClient googleApiClient;
    /**
     * Kept from verifySignIn until the later Firebase callback, so getProfileInformation can read
     * the account.
     */
    private GoogleSignInResult result;
    private FirebaseSignIn firebaseSignIn;
    private LoginActivity activity;

    GoogleSignIn(LoginActivity activity){
        this.activity = activity;

        firebaseSignIn = new FirebaseSignIn(activity);

        // FirebaseSignIn.authWithGoogle builds its credential from the ID token requested here.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        this.googleApiClient = new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addOnConnectionFailedListener(this)
                .build();
    }

    void verifySignIn(Intent data){
        GoogleSignInResult googleResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

        // A cancelled or failed picker result is ignored without a message.
        if(googleResult != null && googleResult.isSuccess()) {
            this.result = googleResult;
            GoogleSignInAccount acct = result.getSignInAccount();
            firebaseSignIn.authWithGoogle(acct, this);
        }
    }

    void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    void signOut() {
        firebaseSignIn.signOut();

        // Firebase is signed out first. The Google sign-out runs asynchronously and its status is
        // not used.
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {

            }
        });
    }

    private void revokeAccess() {
        firebaseSignIn.revokeAccess();

        Auth.GoogleSignInApi.revokeAccess(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {

            }
        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        //Em caso de falha de conexão
        Toast.makeText(activity, "Houve um erro ao realizar o login, tente novamente.", Toast.LENGTH_SHORT).show();
    }

    /**
     * A missing name or photo URL becomes null. Any exception here is printed and swallowed, and
     * salvarDados is then not called.
     */
    private void getProfileInformation() {
        try {
            if (result != null) {
                GoogleSignInAccount acct = result.getSignInAccount();

                String nome = acct !=  null?acct.getDisplayName():null;
                String urlFoto = acct !=  null && acct.getPhotoUrl() != null?acct.getPhotoUrl().toString():null;
                String email = acct.getEmail();

                activity.getControler().salvarDados("Google+", urlFoto, nome, email, "", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called through LoginControle.onStop; ends auto-management for this activity and disconnects
     * the client.
     */
    void onStop(){
        googleApiClient.stopAutoManage(activity);
        googleApiClient.disconnect();
    }

    @Override
    public void sucessFirebaseLogin(FirebaseUser user) {
        getProfileInformation();
    }

    @Override
    public void errorFirebaseLogin(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
