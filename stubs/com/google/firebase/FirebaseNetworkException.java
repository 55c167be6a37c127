// Stand-in for Firebase's FirebaseNetworkException; nothing here reaches a network, so no stand-in throws it.
package com.google.firebase;

public class FirebaseNetworkException extends FirebaseException {

    public FirebaseNetworkException(String message) {
        super(message);
    }
}
