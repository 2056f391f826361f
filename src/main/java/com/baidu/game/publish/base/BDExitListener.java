/*
 * Callback type adding one no-argument onExit method to BackPressListener.
 */
package com.baidu.game.publish.base;

/**
 * 主要作用：作为退出游戏的回调
 */
public interface BDExitListener extends BackPressListener{
	public void onExit();
}
