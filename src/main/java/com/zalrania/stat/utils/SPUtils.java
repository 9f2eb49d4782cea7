/*
 * Static helpers read and write typed values in a named SharedPreferences file, using the file
 * config when no name is given. Every call first goes through init, which caches one
 * SharedPreferences and its Editor and reopens them only when a different file name is requested.
 * As a result, alternating between names reopens the file on each switch. Getters fall back to 0,
 * 0f, false or null when a key is absent, and setters commit immediately and return commit's
 * success flag.
 */
package com.zalrania.stat.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SPUtils {
	
	/**
	 * Cache for the most recently opened file; sp, editor and name are always replaced together in
	 * init.
	 */
	private static SharedPreferences sp;
	private static SharedPreferences.Editor editor;
	private static String name;
	
	private static void init(Context context, String name) {
		// name must be non-null because equals is called on it; a call for lbstat after one for
		// config discards the cached pair and opens lbstat.
		if (sp == null || editor == null || !name.equals(SPUtils.name)) {
			SPUtils.name = name;
			sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
			editor = sp.edit();
		}
	}
	
	public static int getInt(Context context, String key) {
		// Overloads without a file name delegate to config, and every value type below follows the
		// same three-step delegation to the full overload.
		return getInt(context, "config", key);
	}
	
	public static int getInt(Context context, String name, String key) {
		return getInt(context, name, key, 0);
	}
	
	public static int getInt(Context context, String name, String key, int defValue) {
		init(context, name);
		return sp.getInt(key, defValue);
	}
	
	public static boolean putInt(Context context, String key, int value) {
		return putInt(context, "config", key, value);
	}
	
	public static boolean putInt(Context context, String name, String key, int value) {
		init(context, name);
		// commit writes synchronously and its boolean result is returned as-is, false when the
		// write fails.
		return editor.putInt(key, value).commit();
	}
	
	public static long getLong(Context context, String key) {
		return getLong(context, "config", key);
	}
	
	public static long getLong(Context context, String name, String key) {
		return getLong(context, name, key, 0);
	}
	
	public static long getLong(Context context, String name, String key, long defValue) {
		init(context, name);
		return sp.getLong(key, defValue);
	}
	
	public static boolean putLong(Context context, String key, long value) {
		return putLong(context, "config", key, value);
	}
	
	public static boolean putLong(Context context, String name, String key, long value) {
		init(context, name);
		return editor.putLong(key, value).commit();
	}
	
	public static float getFloat(Context context, String key) {
		return getFloat(context, "config", key);
	}
	
	public static float getFloat(Context context, String name, String key) {
		return getFloat(context, name, key, 0f);
	}
	
	public static float getFloat(Context context, String name, String key, float defValue) {
		init(context, name);
		return sp.getFloat(key, defValue);
	}
	
	public static boolean putFloat(Context context, String key, float value) {
		return putFloat(context, "config", key, value);
	}
	
	public static boolean putFloat(Context context, String name, String key, float value) {
		init(context, name);
		return editor.putFloat(key, value).commit();
	}
	
	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, "config", key);
	}
	
	public static boolean getBoolean(Context context, String name, String key) {
		return getBoolean(context, name, key, false);
	}
	
	public static boolean getBoolean(Context context, String name, String key, boolean defValue) {
		init(context, name);
		return sp.getBoolean(key, defValue);
	}
	
	public static boolean putBoolean(Context context, String key, boolean value) {
		return putBoolean(context, "config", key, value);
	}
	
	public static boolean putBoolean(Context context, String name, String key, boolean value) {
		init(context, name);
		return editor.putBoolean(key, value).commit();
	}
	
	public static String getString(Context context, String key) {
		return getString(context, "config", key);
	}
	
	public static String getString(Context context, String name, String key) {
		// A missing string key yields null here rather than an empty string.
		return getString(context, name, key, null);
	}
	
	public static String getString(Context context, String name, String key, String defValue) {
		init(context, name);
		return sp.getString(key, defValue);
	}
	
	public static boolean putString(Context context, String key, String value) {
		return putString(context, "config", key, value);
	}
	
	public static boolean putString(Context context, String name, String key, String value) {
		init(context, name);
		return editor.putString(key, value).commit();
	}
	
	public static Set<String> getStringSet(Context context, String key) {
		return getStringSet(context, "config", key);
	}
	
	public static Set<String> getStringSet(Context context, String name, String key) {
		// A missing set key yields null unless a default is passed to the four-argument form.
		return getStringSet(context, name, key, null);
	}
	
	public static Set<String> getStringSet(Context context, String name, String key, Set<String> defValue) {
		init(context, name);
		return sp.getStringSet(key, defValue);
	}
	
	public static boolean putStringSet(Context context, String key, Set<String> value) {
		return putStringSet(context, "config", key, value);
	}
	
	public static boolean putStringSet(Context context, String name, String key, Set<String> value) {
		init(context, name);
		return editor.putStringSet(key, value).commit();
	}
	
	public static Map<String, ?> getAll(Context context) {
		return getAll(context, "config");
	}
	
	public static Map<String, ?> getAll(Context context, String name) {
		init(context, name);
		return sp.getAll();
	}
	
	public static boolean putAll(Context context, Map<String, ?> map) {
		return putAll(context, "config", map);
	}
	
	@SuppressWarnings("unchecked")
	public static boolean putAll(Context context, String name, Map<String, ?> map) {
		init(context, name);
		// All entries are staged on the shared editor and written by one commit at the end, so
		// either the whole batch is committed or commit returns false.
		Set<? extends Map.Entry<String, ?>> set = map.entrySet();
		Iterator<? extends Map.Entry<String, ?>> iterator = set.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, ?> entry = iterator.next();
			String key = entry.getKey();
			Object value = entry.getValue();
			// Values of any other type, such as Double or null, are skipped without error.
			if (value instanceof Integer) {
				SPUtils.editor.putInt(key, (Integer) value);
			} else if (value instanceof Long) {
				SPUtils.editor.putLong(key, (Long) value);
			} else if (value instanceof Float) {
				SPUtils.editor.putFloat(key, (Float) value);
			} else if (value instanceof Boolean) {
				SPUtils.editor.putBoolean(key, (Boolean) value);
			} else if (value instanceof String) {
				SPUtils.editor.putString(key, (String) value);
			} else if (value instanceof Set<?>) {
				// The cast is unchecked, so a Set with non-String elements is not rejected here.
				SPUtils.editor.putStringSet(key, (Set<String>) value);
			}
		}
		return SPUtils.editor.commit();
	}
	
	public static boolean remove(Context context, String key) {
		return remove(context, "config", key);
	}
	
	public static boolean remove(Context context, String name, String key) {
		// Wraps the single key in an array and uses the varargs version.
		return remove(context, name, new String[] { key });
	}
	
	/**
	 * A call with exactly two strings, remove(context, a, b), binds to the name-and-key overload
	 * rather than this one, so a is taken as the file name.
	 */
	public static boolean remove(Context context, String...keys) {
		return remove(context, "config", keys);
	}
	
	public static boolean remove(Context context, String name, String...keys) {
		init(context, name);
		// With no keys the loop does nothing, but commit still runs and returns its result.
		for (String key : keys) {
			SPUtils.editor.remove(key);
		}
		return SPUtils.editor.commit();
	}
	
	public static boolean removeAll(Context context) {
		return removeAll(context, "config");
	}
	
	public static boolean removeAll(Context context, String name) {
		init(context, name);
		// clear stages removal of every key in the named file, and commit writes that change.
		return editor.clear().commit();
	}
	
}
