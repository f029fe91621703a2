/*
 * Builds objects from a JSON object by reflection. reflectObjFromJson creates an instance through
 * the class's no-argument constructor and hands it to fillFieldFromJson. That method walks the
 * public fields and converts each matching JSON value to the field's type.
 */
package com.tencent.tencentmap.streetviewsdk.loader.parser;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies JSON values into the public fields of the same name. Only int, long, float, double,
 * boolean and String fields are filled; missing keys and other fields are left as they are.
 */
public class ReflectionFactory {

	/**
	 * Both reflection failures from creating the instance are rethrown as the unchecked
	 * IllegalArgumentException, so callers need no checked handling.
	 */
	public static Object reflectObjFromJson(JSONObject json, Class cls) {
		try {
			Object obj = cls.newInstance();
			fillFieldFromJson(json, obj);
			return obj;
		} catch (InstantiationException e) {
			throw new IllegalArgumentException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static void fillFieldFromJson(JSONObject json, Object obj) {
		for (Field field : obj.getClass().getFields()) {
			String name = field.getName();
			// Static and final fields are passed over, and so are JSON null values, so a null in
			// the JSON never clears a field.
			if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())
					|| !json.has(name) || json.isNull(name)) {
				continue;
			}
			Class<?> type = field.getType();
			try {
				if (type == String.class) {
					field.set(obj, json.optString(name));
				} else if (type == int.class) {
					// Each primitive branch passes the field's current value as the fallback, so a
					// value org.json cannot convert, such as "abc" for an int, leaves the field
					// unchanged. The String branch instead turns any value into its text.
					field.setInt(obj, json.optInt(name, field.getInt(obj)));
				} else if (type == long.class) {
					field.setLong(obj, json.optLong(name, field.getLong(obj)));
				} else if (type == float.class) {
					field.setFloat(obj, (float) json.optDouble(name, field.getFloat(obj)));
				} else if (type == double.class) {
					field.setDouble(obj, json.optDouble(name, field.getDouble(obj)));
				} else if (type == boolean.class) {
					field.setBoolean(obj, json.optBoolean(name, field.getBoolean(obj)));
				}
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}
}
