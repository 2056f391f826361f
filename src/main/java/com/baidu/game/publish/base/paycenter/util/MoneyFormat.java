/*
 * Converts between yuan and cents, caps amounts at 10000000 cents and formats cents as strings
 * with two decimal places.
 */
package com.baidu.game.publish.base.paycenter.util;

import java.util.List;

public class MoneyFormat {
	public static String formatAmount(long cent) {
		// The sign is dropped and float division is used: -1999 gives "19.99".
		return String.format("%.2f", Math.abs(cent) / 100.0f);
	}

	public static String formatCents(long cents) {
		return formatAmount(cents);
	}

	// 传入的是元，比如是约定的5.00
	public static long toCents(float yuan) {
		// The cast truncates toward zero, while yuanToFen rounds to the nearest cent.
		return (long) (yuan * 100);
	}
	

	public static boolean exceedsLimit(float yuan) {
		// For example, 100000.01 yuan is over the 10000000-cent limit, while exactly 100000 yuan
		// is not.
		return 10000000L < toCents(yuan);
	}

	public static long capAmount(long amount) {
		return 10000000L <= amount ? 10000000L : amount;
	}

	public static String[] formatAmounts(List<Long> amounts) {
		if (amounts == null) {
			// A null list gives an empty array instead of failing.
			return new String[]{};
		}
		String[] formatted = new String[amounts.size()];
		for (int i = 0; i < amounts.size(); i++) {
			formatted[i] = formatAmount(amounts.get(i));
		}
		return formatted;
	}

	public static long yuanToFen(double yuan) {
		return Math.round(yuan * 100);
	}
}
