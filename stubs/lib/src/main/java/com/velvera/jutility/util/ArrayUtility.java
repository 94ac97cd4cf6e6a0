/* Stand-in for the missing com.velvera.jutility library: array helpers (written from the callers). */
package com.velvera.jutility.util;

public class ArrayUtility {

	/** The index of the first element equal to the given one, or -1. */
	public static int getIndex(Object[] array, Object element) {
		if (array == null) {
			return -1;
		}
		for (int i = 0; i < array.length; i++) {
			if (array[i] == null ? element == null : array[i].equals(element)) {
				return i;
			}
		}
		return -1;
	}
}
