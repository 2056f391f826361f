/*
 * Routes three publishing-SDK callbacks to one listener. onCallback reports game initialisation,
 * onResponse reports login and onGameExit reports exit. Codes and descriptions pass through
 * unchanged, and extraData is dropped.
 */
package com.baidu.game.unisdk;

import android.content.Context;

import com.baidu.game.publish.base.IResponse;
import com.baidu.game.publish.base.OnGameExitListener;
import com.baidu.game.publish.base.ResultCallback;

public class GameEventHandler  implements IResponse, ResultCallback, OnGameExitListener {

    /**
     * Static field, so setting it through any instance changes the target for all GameEventHandler
     * instances.
     */
    private static BDUniSDKOnResponseListener listener;

    public GameEventHandler(Context mContext) {

    }

    public void setListener(BDUniSDKOnResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCallback(int resultCode, String resultDesc, Object extraData) {
        if (listener != null) {
            listener.onInitGameResponse(resultCode, resultDesc);
        }

    }

    @Override
    public void onGameExit() {
        if (listener != null) {
            listener.onGameExitResponse();
        }
    }

    @Override
    public void onResponse(int resultCode, String resultDesc, Object extraData) {
        if (listener != null) {
            listener.onLoginResponse(resultCode, resultDesc);
        }
    }
}
