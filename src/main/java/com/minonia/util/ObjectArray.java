/*
 * Wraps an object array, a long array or a list and renders whichever field is non-null with
 * Arrays.toString. toString checks the fields in a fixed order and returns null when none is set.
 */
package com.minonia.util;

import java.util.Arrays;
import java.util.List;

public class ObjectArray<T> {
	private T[] objects;
	private long[] longs;
	private int[] ints;
	private List<T> list;
	
	/**
	 * Each public constructor calls this and then sets exactly one field, so the other fields stay
	 * null.
	 */
	private ObjectArray() {
		
	}
	
	public ObjectArray(T[] objects) {
		this();
		this.objects = objects;
	}
	
	public ObjectArray(long[] longs) {
		this();
		this.longs = longs;
	}

	public ObjectArray(List<T> list) {
		this();
		this.list = list;
	}

	@Override
	public String toString() {
		if (objects != null) {
			return Arrays.toString(objects);
		} else if (longs != null) {
			return Arrays.toString(longs);
		} else if (ints != null) {
			return Arrays.toString(ints);
		} else if (list != null) {
			return Arrays.toString(list.toArray());
		} else {
			return null;
		}
	}
}
