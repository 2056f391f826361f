package com.baidu.game.publish.base.operation;

/**
 * The operation sdk common constants.
 */
public class CommonConstants {
    
    /**
     * the default state.
     */
    public static int DEFAULT_STATE = 1;
}
