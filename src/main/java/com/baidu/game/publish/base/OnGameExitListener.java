/*
 * Single-method callback signalled when the game exits.
 */
package com.baidu.game.publish.base;

public interface OnGameExitListener {

    void onGameExit();
}
