// Stand-in for the Facebook SDK's callback manager (a sign-in service): the stand-in signs in
// without another activity, so no activity result is ever its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
