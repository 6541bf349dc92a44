package com.torvovio.platform.utils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * JSON helpers.
 */
public class JSONUtils {

	private JSONUtils() {
	}

	/**
	 * Every top-level key of obj with its value as a String: strings as they are, numbers and
	 * booleans as text, nested objects and arrays as their JSON text, JSON null as "". A null obj
	 * gives an empty map.
	 */
	public static HashMap<String, String> JSONObjet2Map(JSONObject obj) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (obj == null) {
			return map;
		}
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (obj.isNull(key)) {
				map.put(key, "");
			} else {
				map.put(key, obj.optString(key));
			}
		}
		return map;
	}
}
