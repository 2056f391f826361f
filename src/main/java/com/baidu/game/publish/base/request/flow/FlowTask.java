package com.baidu.game.publish.base.request.flow;

import android.content.Context;

/**
 * A login step run by a LoginFlowTask; it has no request of its own, so the start event needs no
 * work.
 */
public abstract class FlowTask extends MainThreadCallback {

    public FlowTask(Context context) {
        super(context);
    }

    /**
     * Left empty because a flow step sends no request of its own.
     */
    @Override
    protected void onStart(Context context) {
    }
}
