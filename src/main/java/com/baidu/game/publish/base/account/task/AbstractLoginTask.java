package com.baidu.game.publish.base.account.task;

import android.content.Context;

import com.baidu.game.publish.base.request.flow.FlowTask;

/**
 * Base for login steps run inside a LoginFlowTask; cancel is final and does nothing, so a started
 * step cannot be stopped.
 */
public abstract class AbstractLoginTask extends FlowTask {

    public AbstractLoginTask(Context context) {
        super(context);
    }

    @Override
    public final void cancel() {}

    @Override
    protected void onSuccess(Context context) {

    }

    /**
     * With a live session the flow posts complete instead of success; either way the step is ready.
     */
    @Override
    protected void onComplete(Context context) {
        onSuccess(context);
    }
}
