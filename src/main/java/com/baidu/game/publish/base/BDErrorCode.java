/*
 * Empty final type that only takes on the BackPressListener contract, with no members of its own.
 */
package com.baidu.game.publish.base;

public final class BDErrorCode implements BackPressListener {
}
