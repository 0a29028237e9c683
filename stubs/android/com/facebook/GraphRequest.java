// Stand-in for the Facebook SDK's graph request (a sign-in service): the "me" request answers on
// the main thread with the stand-in's one test account.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    /** The stand-in's one test account. */
    public static final String TEST_USER_ID = "100000000000001";
    private static final String TEST_FIRST_NAME = "Erika";
    private static final String TEST_LAST_NAME = "Mustermann";
    private static final String TEST_EMAIL = "erika.mustermann@example.com";

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = new JSONObject();
                try {
                    me.put("id", accessToken.getUserId());
                    me.put("first_name", TEST_FIRST_NAME);
                    me.put("last_name", TEST_LAST_NAME);
                    me.put("email", TEST_EMAIL);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }
}
