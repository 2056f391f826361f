package com.baidu.game.publish.base.operation;

import com.baidu.game.publish.base.BackPressListener;

/**
 * The operation sdk config.
 */
public class BDProtocolConfig implements BackPressListener {
}
