/*
 * Something whose running work can be stopped by calling cancel.
 */
package com.baidu.game.publish.base.request.flow;

public interface Cancellable {

    void cancel();
}
