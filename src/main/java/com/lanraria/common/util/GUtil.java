/*
 * Emptiness checks for strings and maps, where null counts as empty.
 */
package com.lanraria.common.util;

import java.util.Map;

public class GUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}
}
