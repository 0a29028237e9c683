/*
 * Reports a message to the game server's exception endpoint as a GET through AsyncHTTP; the reply
 * is dropped, whether the request succeeds or fails.
 */
package org.daltefen;

import android.net.Uri;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Sends an error report to the game server; nothing is asked back.
 */
public class CustomExcpetion {

    public static void send(String message) {
        // Uri.encode is the only escaping the message gets, because AsyncHTTP turns loopj's own
        // URL encoding off.
        AsyncHTTP.get("general/exception.php?message=" + Uri.encode(message), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
            }
        });
    }
}
