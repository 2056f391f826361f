package com.baidu.game.publish.base.operation;

/**
 * Receives view events and view open requests.
 */
public interface ViewCallback {

    /**
     * data is untyped; its meaning depends on type and event.
     */
    void handleEvent(ViewType type, EventType event, Object data, int requestCode);

    void openView(ViewType type, Object data);
}
