/*
 * Orders maps by their "firstCharacter" entry, upper-cased and compared with String.compareTo.
 */
package com.rl.model;

import android.annotation.SuppressLint;

import java.util.Comparator;
import java.util.Map;

public class CompareSort implements Comparator<Map<String, Object>> {

	@SuppressLint("DefaultLocale")
	@Override
	public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
		String lhstring = String.valueOf(lhs.get("firstCharacter"))
				.toUpperCase();
		String rhstring = String.valueOf(rhs.get("firstCharacter"))
				.toUpperCase();
		// A missing entry becomes "null" through String.valueOf and then "NULL", so it sorts as
		// that text.
		return (lhstring.compareTo(rhstring));
	}

}
