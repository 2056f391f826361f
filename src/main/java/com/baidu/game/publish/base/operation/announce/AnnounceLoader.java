/*
 * Fetches operation config for the current account's access token and the given screen
 * orientation, and delivers the parsed OperationInfo to the callback through
 * MainThreadCallback.wrap. fetchAnnounce returns true once the request is handed to the executor,
 * before any response arrives.
 */
package com.baidu.game.publish.base.operation.announce;

import android.content.Context;

import com.baidu.game.publish.base.MainThreadCallback;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.network.RequestExecutor;
import com.baidu.game.publish.base.operation.config.OperationConfigRequest;
import com.baidu.game.publish.base.operation.info.OperationInfo;

public class AnnounceLoader {
    public static boolean fetchAnnounce(Context context, int orientation, ResultCallback<OperationInfo> callback) {
        OperationConfigRequest request = OperationConfigRequest.create(context, AccountManager.getInstance().getAccessToken(), orientation);
        RequestExecutor.createInstance().execute(request, MainThreadCallback.wrap(callback));
        return true;
    }
}
