/*
 * Tells the listener that the session has become invalid; the SDK's result code, description and
 * extra data are ignored.
 */
package com.baidu.game.unisdk;

import android.content.Context;

import com.baidu.game.publish.base.IResponse;

public class SessionInvalidHandler implements IResponse {

    /**
     * Shared by all instances because it is static; with no listener set, the notice is dropped.
     */
    private static BDUniSDKOnResponseListener listener;

    public SessionInvalidHandler(Context mContext) {

    }

    public void setListener(BDUniSDKOnResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(int resultCode, String resultDesc, Object extraData) {
        if (listener != null) {
            listener.onSessionInvalidListenerResponse();
        }
    }
}
