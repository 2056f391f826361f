/*
 * Declares an empty interface with no methods, usable only as a marker type.
 */
package com.baidu.game.publish.base.account;

public interface LoginStateMarker {
}
