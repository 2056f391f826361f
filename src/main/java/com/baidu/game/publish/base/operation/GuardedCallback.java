package com.baidu.game.publish.base.operation;

/**
 * The call back guardian
 */
public abstract class GuardedCallback {
    
    /**
     * is dispatched.
     */
    private boolean dispatched;

    /**
     * dispatch state code.
     *
     * @param stateCode
     */
    public void dispatch(int stateCode) {
        // Nothing ever sets dispatched, so this guard does not stop a second dispatch.
        if (!this.dispatched) {
            this.onDispatch(stateCode);
        }
    }

    /**
     * on dispatch state code.
     *
     * @param stateCode
     */
    protected abstract void onDispatch(int stateCode);
}
