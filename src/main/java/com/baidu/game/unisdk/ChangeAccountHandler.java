/*
 * Forwards the publishing SDK's account-change response to the registered listener, passing on
 * only the result code and description.
 */
package com.baidu.game.unisdk;

import android.content.Context;

import com.baidu.game.publish.base.IResponse;

public class ChangeAccountHandler implements IResponse {

    /**
     * Static, so calling setListener on any instance replaces the target for every instance.
     */
    private static BDUniSDKOnResponseListener listener;

    public ChangeAccountHandler(Context mContext) {

    }
    public void setListener(BDUniSDKOnResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(int resultCode, String resultDesc, Object extraData) {
        if (listener != null) {
            listener.onChangeAccountResponse(resultCode, resultDesc);
        }
    }
}
