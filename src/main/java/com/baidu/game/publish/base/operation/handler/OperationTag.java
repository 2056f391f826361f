package com.baidu.game.publish.base.operation.handler;

/**
 * Marker interface for operation handlers.
 */
public interface OperationTag {
}
