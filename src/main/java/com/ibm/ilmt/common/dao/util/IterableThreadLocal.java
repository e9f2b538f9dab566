/*
 * A ThreadLocal that also records each thread's value in a shared map, so all threads' values can
 * be iterated and removed by value.
 */
package com.ibm.ilmt.common.dao.util;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class IterableThreadLocal<T> extends ThreadLocal<T> implements
		Iterable<T> {

	private final ConcurrentHashMap<Thread, T> map = new ConcurrentHashMap<Thread, T>();

	public IterableThreadLocal() {
		super();
	}

	/**
	 * @see java.lang.ThreadLocal#get()
	 */
	@Override
	public T get() {
		T val = null;
		// Reads only the map, so a value removed through remove(T) appears as null to its owning
		// thread.
		if (map.containsKey(Thread.currentThread())) {
			val = map.get(Thread.currentThread());
		}

		return val;
	}

	/**
	 * @see java.lang.ThreadLocal#set(java.lang.Object)
	 */
	@Override
	public void set(T value) {
		// Null removes the thread's map entry, keeping iteration limited to threads with a live
		// value.
		if (value != null) {
			map.put(Thread.currentThread(), value);
		} else {
			map.remove(Thread.currentThread());
		}
		super.set(value);
	}

	/**
	 * @see java.lang.Iterable#iterator()
	 */
	@Override
	public Iterator<T> iterator() {
		return map.values().iterator();
	}

	/**
	 * Removes transaction.
	 * @param value transaction
	 */
	public void remove(T value) {
		// Removes map entries equal to the value, whichever thread owns them.
		if (value != null) {
			map.values().remove(value);
		}
	}
	
}
