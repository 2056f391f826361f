package com.baidu.game.publish.operation;

import com.baidu.game.publish.base.BackPressListener;

/**
 * Marker type with no methods of its own; implementers get only the back-press callback inherited
 * from BackPressListener.
 */
public interface BDFloatWindow$LoginAdCallbackListener extends BackPressListener {
}
