/*
 * Callback carrying a result code, a description and typed data.
 */
package com.baidu.game.publish.base;

public interface ResultCallback<T> {

    void onCallback(int code, String desc, T data);
}
