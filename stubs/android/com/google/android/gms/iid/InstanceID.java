// Stand-in for Google's instance id (not served here): this install's push token, made once and
// kept in the app's own preferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private final SharedPreferences store;

    private InstanceID(Context context) {
        store = context.getApplicationContext().getSharedPreferences("InstanceID", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = authorizedEntity + "|" + scope;
        String token = store.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            store.edit().putString(key, token).commit();
        }
        return token;
    }
}
