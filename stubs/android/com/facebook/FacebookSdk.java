// Stand-in for the Facebook SDK (a sign-in service, so not the served SDK): nothing to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
