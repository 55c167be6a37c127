// Stand-in for Firebase Auth's AuthResult: a sign-in that succeeded; the user is read from FirebaseAuth.getCurrentUser().
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
