package org.daltefen;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * The one HTTP client of the app: every screen asks the game server through it with a path
 * relative to the server's base.
 */
public class AsyncHTTP {
    private static final String BASE_URL = "http://trivia-host.example/";

    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        // The callers escape their values themselves; loopj's own URL encoding would decode them again.
        client.setURLEncodingEnabled(false);
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(BASE_URL + url, params, responseHandler);
    }
}
