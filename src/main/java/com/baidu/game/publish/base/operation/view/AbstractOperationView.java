/*
 * Abstract operation view that adds a remove hook and one static OperationInfo shared by every
 * subclass.
 */
package com.baidu.game.publish.base.operation.view;

import com.baidu.game.publish.base.operation.info.OperationInfo;

public abstract class AbstractOperationView extends OperationViewBase {
	
	public static OperationInfo operationInfo;
	
	public abstract void remove() ;
}
