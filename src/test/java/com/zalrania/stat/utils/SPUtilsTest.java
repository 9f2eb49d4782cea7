/*
 * Checks SPUtils typed put and get in the default preferences file and in the named file "other",
 * defaults for missing keys, putAll with getAll, and removal by key, by key array and of a whole
 * file.
 */
package com.zalrania.stat.utils;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SPUtilsTest {
	
	private Context context;
	
	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Both files the tests write are emptied, so size and emptiness checks start from zero.
		SPUtils.removeAll(context);
		SPUtils.removeAll(context, "other");
	}
	
	@Test
	public void typedValuesInDefaultAndNamedFiles() {
		Set<String> set = new HashSet<>(Arrays.asList("a", "b"));
		assertTrue(SPUtils.putInt(context, "int", 3));
		// 1L << 40 needs more than 32 bits, so this shows longs are not cut to int.
		assertTrue(SPUtils.putLong(context, "long", 1L << 40));
		assertTrue(SPUtils.putFloat(context, "float", 1.5f));
		assertTrue(SPUtils.putBoolean(context, "boolean", true));
		assertTrue(SPUtils.putString(context, "string", "s"));
		assertTrue(SPUtils.putStringSet(context, "set", set));
		// Same key as in the default file but a different value, so the two files must stay apart.
		assertTrue(SPUtils.putString(context, "other", "string", "o"));
		assertEquals(3, SPUtils.getInt(context, "int"));
		assertEquals(1L << 40, SPUtils.getLong(context, "long"));
		assertEquals(1.5f, SPUtils.getFloat(context, "float"), 0f);
		assertTrue(SPUtils.getBoolean(context, "boolean"));
		assertEquals("s", SPUtils.getString(context, "string"));
		assertEquals(set, SPUtils.getStringSet(context, "set"));
		assertEquals("o", SPUtils.getString(context, "other", "string"));
		// 另一个文件里没有的键取默认值
		assertEquals(0, SPUtils.getInt(context, "other", "int"));
		assertEquals(7L, SPUtils.getLong(context, "other", "long", 7L));
		assertEquals(0f, SPUtils.getFloat(context, "other", "float"), 0f);
		assertFalse(SPUtils.getBoolean(context, "other", "boolean"));
		assertEquals("d", SPUtils.getString(context, "other", "none", "d"));
		// Without a default argument a missing set comes back null, not empty.
		assertNull(SPUtils.getStringSet(context, "other", "set"));
	}
	
	@Test
	public void putAllThenGetAll() {
		Map<String, Object> map = new HashMap<>();
		map.put("int", 1);
		map.put("long", 2L);
		map.put("float", 3f);
		map.put("boolean", true);
		map.put("string", "s");
		map.put("set", new HashSet<>(Arrays.asList("a")));
		assertTrue(SPUtils.putAll(context, "other", map));
		// Map equality compares boxed types, so Integer 1 and Long 2 must come back as stored, not
		// as other number types.
		assertEquals(map, SPUtils.getAll(context, "other"));
		// Writing to "other" left the default file empty.
		assertTrue(SPUtils.getAll(context).isEmpty());
	}
	
	@Test
	public void removeKeysAndAll() {
		SPUtils.putInt(context, "a", 1);
		SPUtils.putInt(context, "b", 2);
		SPUtils.putInt(context, "c", 3);
		SPUtils.putInt(context, "other", "a", 1);
		SPUtils.putInt(context, "other", "b", 2);
		assertTrue(SPUtils.remove(context, "a"));
		assertEquals(2, SPUtils.getAll(context).size());
		// The array overload removes both remaining keys in one call.
		assertTrue(SPUtils.remove(context, new String[] { "b", "c" }));
		assertTrue(SPUtils.getAll(context).isEmpty());
		assertTrue(SPUtils.remove(context, "other", "a"));
		// Only "b" remains in "other".
		assertEquals(1, SPUtils.getAll(context, "other").size());
		assertTrue(SPUtils.removeAll(context, "other"));
		assertTrue(SPUtils.getAll(context, "other").isEmpty());
	}
	
}
