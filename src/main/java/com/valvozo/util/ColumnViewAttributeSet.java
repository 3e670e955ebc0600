/*
 * Two parallel lists hold the attributes, and index i of names pairs with index i of values. Every
 * lookup by name takes the first match found by indexOf and ignores the namespace, and the
 * index-based getters then parse that value. Resource lookups never read stored text: they return
 * the default, resource id 0 or style 0.
 */
package com.valvozo.util;

import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * Attributes a column view is created with in code instead of from a layout. The column "style"
 * is kept as the attribute named "style"; namespaces are ignored. Typed getters parse the stored
 * text and give the default for a missing or unparsable value.
 */
public class ColumnViewAttributeSet implements AttributeSet {
	/**
	 * Both lists stay the same length and aligned, because only setAttribureValue adds to them,
	 * and it always adds to both at once.
	 */
	ArrayList<String> names = new ArrayList<String>();
	ArrayList<String> values = new ArrayList<String>();

	public void setColumnViewStyle(String style) {
		setAttribureValue("style", style);
	}

	public String getColumnViewStyle() {
		return getAttributeValue(null, "style");
	}

	/**
	 * Replaces the value when the name is already set.
	 */
	public void setAttribureValue(String name, String value) {
		// indexOf compares with equals, so setting a name a second time overwrites the old value
		// instead of adding a duplicate.
		int idx = names.indexOf(name);
		if (idx >= 0) {
			values.set(idx, value);
		} else {
			names.add(name);
			values.add(value);
		}
	}

	@Override
	public int getAttributeCount() {
		return names.size();
	}

	@Override
	public String getAttributeName(int index) {
		// The index-based getters need 0 <= index < getAttributeCount(); outside that range
		// ArrayList.get throws IndexOutOfBoundsException.
		return names.get(index);
	}

	@Override
	public String getAttributeValue(int index) {
		return values.get(index);
	}

	@Override
	public String getAttributeValue(String namespace, String name) {
		int idx = names.indexOf(name);
		if (idx < 0)
			return null;
		return values.get(idx);
	}

	@Override
	public String getPositionDescription() {
		return "ColumnViewAttributeSet";
	}

	@Override
	public int getAttributeNameResource(int index) {
		return 0;
	}

	@Override
	public int getAttributeListValue(String namespace, String attribute,
			String[] options, int defaultValue) {
		int idx = names.indexOf(attribute);
		if (idx < 0)
			return defaultValue;
		return getAttributeListValue(idx, options, defaultValue);
	}

	@Override
	public boolean getAttributeBooleanValue(String namespace, String attribute,
			boolean defaultValue) {
		int idx = names.indexOf(attribute);
		if (idx < 0)
			return defaultValue;
		return getAttributeBooleanValue(idx, defaultValue);
	}

	@Override
	public int getAttributeResourceValue(String namespace, String attribute,
			int defaultValue) {
		// This returns defaultValue even when the attribute is stored, because no resource ids are
		// kept.
		return defaultValue;
	}

	@Override
	public int getAttributeIntValue(String namespace, String attribute,
			int defaultValue) {
		int idx = names.indexOf(attribute);
		if (idx < 0)
			return defaultValue;
		return getAttributeIntValue(idx, defaultValue);
	}

	@Override
	public int getAttributeUnsignedIntValue(String namespace, String attribute,
			int defaultValue) {
		int idx = names.indexOf(attribute);
		if (idx < 0)
			return defaultValue;
		return getAttributeUnsignedIntValue(idx, defaultValue);
	}

	@Override
	public float getAttributeFloatValue(String namespace, String attribute,
			float defaultValue) {
		int idx = names.indexOf(attribute);
		if (idx < 0)
			return defaultValue;
		return getAttributeFloatValue(idx, defaultValue);
	}

	@Override
	public int getAttributeListValue(int index, String[] options, int defaultValue) {
		String v = values.get(index);
		// The value is compared with equals and the first match wins: with options {"a","b"} and
		// value "b" the result is 1. Null options or no match give defaultValue.
		for (int i = 0; options != null && i < options.length; i++) {
			if (options[i].equals(v))
				return i;
		}
		return defaultValue;
	}

	@Override
	public boolean getAttributeBooleanValue(int index, boolean defaultValue) {
		String v = values.get(index);
		// Only exact lowercase text matches, so "TRUE" or "1" gives defaultValue.
		if ("true".equals(v))
			return true;
		if ("false".equals(v))
			return false;
		return defaultValue;
	}

	@Override
	public int getAttributeResourceValue(int index, int defaultValue) {
		return defaultValue;
	}

	@Override
	public int getAttributeIntValue(int index, int defaultValue) {
		try {
			// Integer.decode accepts "0x1F" (31), "#10" (16) and "010" (octal, 8). A null value,
			// bad text or a number out of int range throws, and the catch turns that into
			// defaultValue.
			return Integer.decode(values.get(index));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	@Override
	public int getAttributeUnsignedIntValue(int index, int defaultValue) {
		try {
			// The value is decoded as a long and only its low 32 bits are kept: "0xFFFFFFFF"
			// decodes to 4294967295 and comes back as -1.
			return (int) Long.decode(values.get(index)).longValue();
		} catch (Exception e) {
			return defaultValue;
		}
	}

	@Override
	public float getAttributeFloatValue(int index, float defaultValue) {
		try {
			// "1e3" parses to 1000.0; a null value throws NullPointerException, which is caught
			// and gives defaultValue.
			return Float.parseFloat(values.get(index));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	@Override
	public String getIdAttribute() {
		// The id comes back as the stored text under "id", not as a resource value.
		return getAttributeValue(null, "id");
	}

	@Override
	public String getClassAttribute() {
		return getAttributeValue(null, "class");
	}

	@Override
	public int getIdAttributeResourceValue(int defaultValue) {
		return defaultValue;
	}

	@Override
	public int getStyleAttribute() {
		return 0;
	}
}
