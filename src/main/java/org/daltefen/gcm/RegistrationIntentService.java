/*
 * Runs on the IntentService's worker thread. It fetches a GCM token for the sender id held in
 * resources, then sends it with the stored player id to the game server. Each path the code takes
 * (token failure, HTTP failure, HTTP success) ends in registrationDone. That method records the
 * outcome under SENT_TOKEN_TO_SERVER and then broadcasts REGISTRATION_COMPLETE to local receivers.
 */
package org.daltefen.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.daltefen.AsyncHTTP;
import org.daltefen.R;

/**
 * Gets this install's push token from GCM and hands it to the game server.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        try {
            // getToken blocks on network I/O, which this worker thread allows; any exception it
            // throws lands in the catch below.
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i(TAG, "GCM Registration Token: " + token);
            sendRegistrationToServer(pref, token);
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // Writing false overwrites a true left from an earlier run, so the flag reflects this
            // attempt.
            registrationDone(pref, false);
        }
    }

    private void sendRegistrationToServer(final SharedPreferences pref, String token) {
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                registrationDone(pref, false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                registrationDone(pref, true);
            }
        };
        // This service's looper ends with onHandleIntent: the answer is handled on the request's thread.
        handler.setUsePoolThread(true);
        // With no "id" stored the request carries id 0.
        AsyncHTTP.get("account/settoken.php?id=" + pref.getInt("id", 0) + "&token=" + token, null, handler);
    }

    /**
     * apply() writes to disk in the background, but the in-memory value is already set when the
     * broadcast goes out, so a receiver reading the flag sees this outcome.
     */
    private void registrationDone(SharedPreferences pref, boolean sent) {
        pref.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, sent).apply();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_COMPLETE));
    }
}
