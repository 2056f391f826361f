package com.baidu.game.publish.base.operation;

import android.content.Context;

/**
 * Runs the start-up operation and reports its state through the callback.
 */
public interface OperationHandler {

    /**
     * callback is the GuardedCallback that receives the operation's state.
     */
    void execute(Context context, GuardedCallback callback);
}
