/*
 * Receives new messaging tokens and only passes them to the base service.
 */
package br.com.qualevex.amip002.servicos.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

}
