/*
 * A session participant that can be toggled, closed and asked for a message.
 */
package com.baidu.game.publish.base;

public interface SessionCallback {

    void setActive(boolean active);

    void close();

    String getMessage();
}
