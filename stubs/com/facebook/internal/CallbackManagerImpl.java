/* Stand-in for the Facebook login SDK (com.facebook): only the members this project calls. Sign-in stand-in: login answers with an account derived from the package name and permissions. */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {

    public enum RequestCodeOffset {
        Login;

        private static final int BASE = 0xFB00;

        public int toRequestCode() {
            return BASE + ordinal();
        }
    }

    /** Receives the activity result for one request code. */
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
