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
        if (!this.dispatched) {
            this.dispatched = true;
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
