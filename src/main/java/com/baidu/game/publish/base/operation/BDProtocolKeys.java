package com.baidu.game.publish.base.operation;

import com.baidu.game.publish.base.BackPressListener;

/**
 * The operation sdk state keys.
 */
public final class BDProtocolKeys implements BackPressListener {
}
