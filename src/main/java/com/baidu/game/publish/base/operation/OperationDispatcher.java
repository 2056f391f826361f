/*
 * Routes view events and view-open requests for the operation screens. handleEvent passes an event
 * to a DefaultOperationHandler, created with the dispatcher, only when the view type code lies in
 * 101–199 or 301–399. openView forwards to the container activity once one is set and is ignored
 * before that. OperationCore uses getHandler to run its one-shot startup step.
 */
package com.baidu.game.publish.base.operation;

import com.baidu.game.publish.base.operation.handler.DefaultOperationHandler;
import com.baidu.game.publish.base.operation.view.BDContainerActivity;

/**
 * The operation sdk dispatcher.
 */
public final class OperationDispatcher implements ViewCallback {
    
    /**
     * the operation sdk container activity.
     */
    private BDContainerActivity containerActivity;
    /**
     * the operation handler.
     */
    private DefaultOperationHandler handler;

    /**
     * constructor.
     */
    public OperationDispatcher() {
        this.handler = new DefaultOperationHandler();
    }

    public BDContainerActivity getContainerActivity() {
        return this.containerActivity;
    }

    @Override
    public void handleEvent(ViewType type, EventType event, Object data, int requestCode) {
        // Bounds are exclusive: codes 150 and 350 are reported, while 100, 200, 250 and 400 are
        // dropped.
        if (type.getCode() > 100 && type.getCode() < 200) {
            this.handler.report(type, event, data, requestCode);
        }

        if (type.getCode() > 300 && type.getCode() < 400) {
            this.handler.report(type, event, data, requestCode);
        }
    }

    @Override
    public void openView(ViewType type, Object data) {
        // With no container activity set, the open request is dropped, not queued.
        if (this.containerActivity != null) {
            this.containerActivity.openView(type, data);
        }
    }

    /**
     * set BDContainerActivity.
     *
     * @param activity
     */
    public void setContainerActivity(BDContainerActivity activity) {
        this.containerActivity = activity;
    }

    /**
     * get OperationHandler.
     *
     * @return
     */
    public OperationHandler getHandler() {
        return this.handler;
    }
}
