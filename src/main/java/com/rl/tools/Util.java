/*
 * Formats money with two decimals behind a full-width currency sign.
 */
package com.rl.tools;

import java.text.DecimalFormat;

public class Util {

	public static String getMoney(double d) {
		String result;
		DecimalFormat df = new DecimalFormat("#0.00");
		result = df.format(d);
		return "\uffe5" + result;
	}
}
