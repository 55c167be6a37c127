package br.com.qualevex.amip002.servicos.firebase;

/**
 * Holds the messaging token of this install; it is null until the first token arrives.
 */
public class FirebaseToken {

    private static final FirebaseToken instance = new FirebaseToken();

    private String token;

    public static FirebaseToken getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
