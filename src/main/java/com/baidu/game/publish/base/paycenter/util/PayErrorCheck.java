package com.baidu.game.publish.base.paycenter.util;

/**
 * Sorts request result codes: -1 is a network/HTTP failure, Integer.MIN_VALUE a local failure,
 * any other non-zero code came from the server (including -2 for a bad reply).
 */
public class PayErrorCheck {

	public static boolean isNetworkError(int code) {
		return code == -1;
	}

	public static boolean isServerError(int code) {
		return code != 0 && code != -1 && code != Integer.MIN_VALUE;
	}

	public static boolean isFailure(int code) {
		// Only server errors count: network (-1) and local (Integer.MIN_VALUE) codes return false.
		return isServerError(code);
	}
}
