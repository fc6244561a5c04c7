/*
 * Cuts over-long strings and appends three dots, so "abcdef" at a limit of 4 becomes "abcd...". A
 * null string or a negative limit returns the input unchanged.
 */
package by.briretor.balda.util;

public class StringUtils {
	private static final int MAX_NAME_LENGTH = 30;
	private static final String TRUNCATED_STRING_ENDING = "...";

	public static String truncateString(String string, int maxLength) {
		if (string != null && maxLength >= 0 && string.length() > maxLength) {
			string = string.substring(0, maxLength) + TRUNCATED_STRING_ENDING;
		}
		return string;
	}

	public static String truncateString(String string) {
		return truncateString(string, MAX_NAME_LENGTH);
	}
}
