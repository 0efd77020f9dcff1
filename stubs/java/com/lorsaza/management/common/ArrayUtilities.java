// Stand-in for the management host's framework: array helpers.
package com.lorsaza.management.common;

public class ArrayUtilities {
	/** The elements separated by commas, in brackets. */
	public static String appendToString(Object[] array) {
		return array == null ? "null" : "[" + stringArrayToString(array, ",") + "]";
	}

	public static String stringArrayToString(Object[] array, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; array != null && i < array.length; i++)
			sb.append(i == 0 ? "" : separator).append(array[i]);
		return sb.toString();
	}
}
