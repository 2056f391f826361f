/*
 * Callback receiving a result code, its description and typed data.
 */
package com.baidu.game.publish.base;

public interface IResponse<T> {

    void onResponse(int code, String desc, T data);
}
