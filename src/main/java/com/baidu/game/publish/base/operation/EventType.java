package com.baidu.game.publish.base.operation;

/**
 * The events a view sends to the container.
 */
public enum EventType {
    /**
     * Sent through ViewCallback.handleEvent; it is the enum's only value.
     */
    ET_BackToLastView
}
