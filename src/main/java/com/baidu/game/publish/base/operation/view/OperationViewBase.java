package com.baidu.game.publish.base.operation.view;

/**
 * This empty base adds no state or behaviour to its subclasses.
 */
public class OperationViewBase {
}
