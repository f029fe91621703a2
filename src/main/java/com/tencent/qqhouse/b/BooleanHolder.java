/*
 * Wraps one boolean, set at construction and read back through getValue.
 */
package com.tencent.qqhouse.b;

public class BooleanHolder {
	boolean value = false;

	public BooleanHolder(boolean v) {
		value = v;
	}

	public boolean getValue() {
		return value;
	}
}
