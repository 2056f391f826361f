package com.baidu.game.publish.base.operation.handler;

import android.content.Context;

import com.baidu.game.publish.base.operation.EventType;
import com.baidu.game.publish.base.operation.GuardedCallback;
import com.baidu.game.publish.base.operation.OperationHandler;
import com.baidu.game.publish.base.operation.ViewType;

/**
 * Default implementation of {@link OperationHandler}. It cannot execute an operation and calls dispatch (1) immediately.
 *
 */
public class DefaultOperationHandler implements OperationHandler, OperationTag {

    /**
     * Always dispatches 1 synchronously, before execute returns.
     */
    @Override
    public void execute(Context context, GuardedCallback callback) {
        // can not be executed. call dispatch (1) immediately.
        callback.dispatch(1);
    }

    /**
     * Has no visible effect. eventType must be non-null, since calling ordinal on null throws
     * NullPointerException.
     */
    public void report(ViewType viewType, EventType eventType, Object data, int requestCode) {
        eventType.ordinal();
    }

}
