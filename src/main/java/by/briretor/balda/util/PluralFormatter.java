/*
 * Picks one of three forms from a string array resource by the number's last digits: 1 and 21 give
 * index 0, 23 gives index 1, and 12 and 25 give index 2.
 */
package by.briretor.balda.util;

import android.content.Context;

public class PluralFormatter {
	public static String getPlural(Context ctx, int id, int num) {
		String[] plurals = ctx.getResources().getStringArray(id);
		if (num % 100 >= 11 && num % 100 <= 14) {
			return plurals[2];
		} else {
			if (num % 10 == 1) {
				return plurals[0];
			} else {
				if (num % 10 >= 1 && num % 10 <= 4) {
					return plurals[1];
				} else {
					return plurals[2];
				}
			}
		}
	}
}
