package com.baidu.game.publish.base.operation;

import android.content.Intent;

import com.baidu.game.publish.base.BackPressListener;

/**
 * The operation sdk callback listener.
 */
public class BDProCallbackListener implements BackPressListener {
    
    /**
     * the listener.
     */
    private static IOPSDKCallBack listener;

    /**
     * the callback.
     */
    private static IOPSDKCallBack callback;

    /**
     * the fall back callback.
     */
    private static IOPSDKCallBack fallbackCallback = new IOPSDKCallBack() {
        
        @Override
        public void onResult(String message) {
            // Relaunches the host app's launch activity. Used whenever a dispatch finds no
            // callback set, and it needs OperationCore to hold an activity already.
            Intent intent =
                OperationCore.getInstance().getActivity().getPackageManager().getLaunchIntentForPackage(
                    OperationCore.getInstance().getActivity().getPackageName());
            // CLEAR_TOP drops activities above an existing instance of the launch activity instead
            // of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            OperationCore.getInstance().getActivity().startActivity(intent);
        }
    };

    /**
     * remove listener.
     *
     * @param listener
     */
    public static void removeListener(IOPSDKCallBack listener) {
    }

    /**
     * set listener.
     *
     * @param listener
     */
    public static void setListener(IOPSDKCallBack listener) {
        BDProCallbackListener.listener = listener;
    }

    /**
     * dispatch the result to listener.
     *
     * @param result
     */
    public static void dispatchToListener(String result) {
        // With no listener set, the result is dropped and the app is relaunched instead.
        if (listener != null) {
            listener.onResult(result);
        } else {
            fallbackCallback.onResult(null);
        }
    }

    /**
     * dispatch the result to callback.
     *
     * @param result
     */
    public static void dispatchToCallback(String result) {
        // Set through setCallback; when it is null the default relaunch runs and result is
        // dropped.
        if (callback != null) {
            callback.onResult(result);
        } else {
            fallbackCallback.onResult(null);
        }
    }

    /**
     * set callback.
     *
     * @param callback
     */
    public static void setCallback(IOPSDKCallBack callback) {
        BDProCallbackListener.callback = callback;
    }
}
