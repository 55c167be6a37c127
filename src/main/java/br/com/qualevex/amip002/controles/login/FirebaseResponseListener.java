/*
 * Callback pair through which FirebaseSignIn reports each sign-in outcome.
 */
package br.com.qualevex.amip002.controles.login;

import com.google.firebase.auth.FirebaseUser;

interface FirebaseResponseListener {
    void sucessFirebaseLogin(FirebaseUser user);
    void errorFirebaseLogin(String message);
}
