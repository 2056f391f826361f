package com.baidu.game.publish.base;

/**
 * Marker interface; it declares no members.
 */
public interface BackPressListener {
}
