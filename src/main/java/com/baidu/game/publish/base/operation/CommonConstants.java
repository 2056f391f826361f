package com.baidu.game.publish.base.operation;

/**
 * The operation sdk common constants.
 */
public class CommonConstants {
    
    /**
     * the screen landscape flag from the operation config.
     */
    public static int SCREEN_LANDSCAPE_FLAG = 1;
}
