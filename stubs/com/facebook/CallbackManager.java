// Stand-in for the Facebook SDK's CallbackManager (com.facebook:facebook-core, whose login and share
// classes cannot run here). Hands activity results on to the callbacks registered per request code.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    /** True when a callback was registered for requestCode and took the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
