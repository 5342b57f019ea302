/*
 * Orders strings by their int value, so "10" sorts after "9". A non-String argument throws
 * ClassCastException, and non-numeric text throws NumberFormatException.
 */
package com.lanvavio.android.baselib.util;

import java.util.Comparator;

class NumericStringComparator implements Comparator<Object> {
	@Override
	public int compare(Object left, Object right) {
		int first = Integer.parseInt((String) left);
		int next = Integer.parseInt((String) right);
		if (first > next) {
			return 1;
		} else if (first == next) {
			return 0;
		} else {
			return -1;
		}
	}
}
