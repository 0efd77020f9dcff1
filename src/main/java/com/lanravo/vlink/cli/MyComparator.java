package com.lanravo.vlink.cli;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the entries of a parsed CLI table by key, so that tables print in a stable order.
 */
public class MyComparator implements Comparator<Object> {

	public int compare(Object o1, Object o2) {
		// Keys compare as text, so "10" sorts before "9", and a null key sorts as "null".
		return String.valueOf(((Map.Entry<?, ?>) o1).getKey()).compareTo(
				String.valueOf(((Map.Entry<?, ?>) o2).getKey()));
	}
}
