// Stand-in for the Facebook SDK's AccessToken: the token of the current Facebook login in this process. No Facebook
// server is here: whoever plays the Facebook login sets it (setCurrentAccessToken), and the trackers hear of it.
package com.facebook;

public final class AccessToken {

    private static AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        if (old != accessToken) {
            AccessTokenTracker.notifyChange(old, accessToken);
        }
    }
}
