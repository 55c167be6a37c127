/*
 * Links a Facebook login to Firebase Auth and then passes the Facebook profile to the login
 * controller. On construction it asks the login button for the public profile and email
 * permissions. It tries the current access token at once, and again whenever the token tracker
 * reports a change. A non-null token stops tracking and goes to FirebaseSignIn. After Firebase
 * succeeds, a Graph me-request fetches id, name and email, and salvarDados saves them with origin
 * "Facebook". A Firebase error becomes a short toast.
 */
package br.com.qualevex.amip002.controles.login;

import android.os.Bundle;
import android.widget.Toast;

import br.com.qualevex.amip002.activities.LoginActivity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.GraphRequest;
import com.google.firebase.auth.FirebaseUser;

import org.json.JSONException;
import org.json.JSONObject;

class FacebookSignIn implements FirebaseResponseListener {
    private final FirebaseSignIn firebaseSignIn;
    private final AccessTokenTracker accessTokenTracker;
    private final LoginActivity loginActivity;

    FacebookSignIn(LoginActivity activity){
        this.loginActivity = activity;
        this.firebaseSignIn = new FirebaseSignIn(activity);

        loginActivity.facebookButton.setPermissions("public_profile", "email");

        // loginFacebook uses this field, so it must be assigned before the call below.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                loginFacebook(currentAccessToken);
            }
        };

        loginFacebook(AccessToken.getCurrentAccessToken());
    }

    /**
     * A null token means no Facebook login yet, so nothing happens and the tracker keeps waiting.
     * A token stops the tracker first, so a later token change starts no second Firebase sign-in.
     */
    private void loginFacebook(AccessToken currentAccessToken) {
        if(currentAccessToken != null){
            accessTokenTracker.stopTracking();

            firebaseSignIn.authWithFacebook(currentAccessToken, this);
        }
    }

    public void getData() {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if(accessToken != null){
            GraphRequest request = GraphRequest.newMeRequest(accessToken, graphCallback);
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,email");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    /**
     * Only a non-null object from an error-free response is parsed. A missing name, id or email
     * throws JSONException, which is printed and dropped, so salvarDados is not called.
     */
    private final GraphRequest.GraphJSONObjectCallback graphCallback =  (object, response) -> {
        if (object != null && response !=  null && response.getError() == null) {
            try {
                updateDados(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private void updateDados(JSONObject object) throws JSONException {
        String name = object.getString("name");
        String urlImagem = "https://graph.facebook.com/" + object.getString("id") + "/picture?type=large";
        String email = object.getString("email");

        loginActivity.getControler().salvarDados("Facebook", urlImagem, name, email, "", "");
    }

    @Override
    public void sucessFirebaseLogin(FirebaseUser user) {
        getData();
    }

    @Override
    public void errorFirebaseLogin(String message) {
        Toast.makeText(loginActivity, message, Toast.LENGTH_SHORT).show();
    }
}
