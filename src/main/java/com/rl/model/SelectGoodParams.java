/*
 * Works out which option values can still be picked, given the current selection. codes maps each
 * SKU key (option values joined by ";") to a map holding "inventory" and "oversold". keys lists
 * the groups of option values. Only SKUs that allow overselling or have stock count. Values come
 * out in codes' iteration order, without duplicates.
 */
package com.rl.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SelectGoodParams {

	public static ArrayList<String> getSelectMap(
			Map<String, Map<String, Object>> codes, String selectStr,
			String[][] keys) {

		Iterator<?> iter = codes.entrySet().iterator();

		ArrayList<String> canSelect = new ArrayList<String>();
		Map.Entry<?, ?> entry;
		String key;
		@SuppressWarnings("unchecked")
		HashMap<String, Object> val;
		String[] code;

		// An empty selectStr splits to one empty string, which indexOf finds in every key. So
		// every part of every in-stock SKU is then returned.
		String[] selectArray = selectStr.split(";");
		while (iter.hasNext()) {
			entry = (Map.Entry<?, ?>) iter.next();
			key = (String) entry.getKey();
			val = (HashMap<String, Object>) entry.getValue();

			//库存数量
			String inventory = val.get("inventory").toString();
			//是否可以超卖
			boolean oversold = Boolean.parseBoolean(val.get("oversold")
					.toString());
			int count = 0;
			// An empty or "null" inventory counts as 0, so that SKU qualifies only if oversold is
			// true.
			if (!TextUtils.isEmpty(inventory)
					&& !inventory.equals("null")) {
				count = Integer
						.parseInt(val.get("inventory").toString());
			}

			int has_count = 0;
			for (int i = 0; i < selectArray.length; i++) {
				if (key.indexOf(selectArray[i]) >= 0) {
					has_count++;
				}
			}

			if (oversold || count > 0) {
				// Example: selectStr "red;L" with keys {{red,blue},{L,M}}. SKU "red;L" matches
				// both values, and its parts are already selected, so it adds nothing here.
				if (has_count == selectArray.length) {
					code = key.split(";");
					for (int j = 0; j < code.length; j++) {
						if (selectStr.indexOf(code[j]) == -1) {
							if (!canSelect.contains(code[j])) {
								canSelect.add(code[j]);
							}
						}
					}
				} else if (has_count == selectArray.length - 1) {
					for (int k = 0; k < selectArray.length; k++) {
						if (!(key.indexOf(selectArray[k]) >= 0)) {
							String noSelect = selectArray[k];
							for (int m = 0; m < keys.length; m++) {
								boolean flag = false;
								for (int n = 0; n < keys[m].length; n++) {
									if (keys[m][n].equals(noSelect)) {
										flag = true;
										break;
									}
								}
								if (flag) {
									for (int ii = 0; ii < keys[m].length; ii++) {
										if (key.indexOf(keys[m][ii]) >= 0) {
											if (!canSelect
													.contains(keys[m][ii])) {
												canSelect.add(keys[m][ii]);
											}
										}
									}
									break;
								}
							}
							break;
						}
					}
				}
			}
		}

		return canSelect;
	}
}
