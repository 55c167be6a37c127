// Stand-in for the Facebook SDK's GraphRequest: the "me" request, answered on the main looper from the current
// login of this process (token and profile) with the fields asked for.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(this::answer);
    }

    private void answer() {
        Profile profile = Profile.getCurrentProfile();
        if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken() || profile == null) {
            callback.onCompleted(null, new GraphResponse("An active access token must be used to query information about the current user."));
            return;
        }
        JSONObject me = new JSONObject();
        try {
            // Only id, name and email are answered, and any other field asked for is left out. The
            // Graph API also returns fields such as first_name when they are requested.
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                String name = field.trim();
                String value = name.equals("id") ? profile.id
                        : name.equals("name") ? profile.getName()
                        : name.equals("email") ? profile.email : null;
                if (value != null) {
                    me.put(name, value);
                }
            }
        } catch (JSONException e) {
            callback.onCompleted(null, new GraphResponse(e.getMessage()));
            return;
        }
        callback.onCompleted(me, new GraphResponse(null));
    }

    public interface GraphJSONObjectCallback {

        void onCompleted(JSONObject object, GraphResponse response);
    }
}
