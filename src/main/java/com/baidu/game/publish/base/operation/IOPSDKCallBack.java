package com.baidu.game.publish.base.operation;

import com.baidu.game.publish.base.BackPressListener;

/**
 * The operation sdk callback. This is a abstract class.
 */
public abstract class IOPSDKCallBack implements BackPressListener {
    
    /**
     * On result message
     *
     * @param message the result message.
     */
    public abstract void onResult(String message);
}
