/*
 * Static helpers that turn arrays, varargs, lists, sets and map entries into one another, join
 * items into text, copy lists and cut lists into chunks. The generic list and set converters route
 * through appendToCollection, which rejects a null source and adds items in iteration order.
 * copyOf picks its output list type through newListInstance.
 */
package com.ibm.license.mgmt.util;

import com.ibm.license.mgmt.copyright.Copyright;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class CollectionUtils {
	static final String COPYRIGHT = Copyright.COPYRIGHT;

	/**
	 * Puts the separator only between items, so [a, b] with ", " gives "a, b" and an empty
	 * collection gives "". StringBuffer.append(Object) renders a null item as "null".
	 */
	public static String toString(Collection collection, String separator) {
		StringBuffer builder = new StringBuffer();
		Iterator iter = collection.iterator();
		boolean first = true;
		while (iter.hasNext()) {
			if (!first)
				builder.append(separator);
			builder.append(iter.next());
			if (first)
				first = false;
		}

		return builder.toString();
	}

	public static List<Object> copyOf(List<Object> input) {
		if (input == null)
			throw new IllegalArgumentException("The input list is null");
		// The copy keeps the input's concrete class; only ArrayList and LinkedList are accepted,
		// so a list from Arrays.asList throws IllegalArgumentException here.
		List<Object> output = newListInstance(input.getClass());
		Iterator<Object> iterator = input.iterator();
		do {
			if (!iterator.hasNext())
				break;
			Object item = iterator.next();
			output.add(item);
		} while (true);
		return output;
	}

	/**
	 * Each element is unboxed, so a null element throws NullPointerException, whereas
	 * toPrimitiveLongArray maps null to -1.
	 */
	public static long[] toPrimitives(List<Long> list) {
		long[] ret = new long[list.size()];
		for (int i = 0; i < list.size(); i++)
			ret[i] = ((Long) list.get(i)).longValue();

		return ret;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> newListInstance(Class<?> cls) {
		if (cls.equals(ArrayList.class))
			return new ArrayList();
		if (cls.equals(LinkedList.class))
			return new LinkedList();
		else
			throw new IllegalArgumentException("The list type is not supported: " + cls.getName());
	}

	/**
	 * Walks the set in its iteration order, counting the index down once per item, so index 2
	 * returns the third item visited. For a HashSet that order is not insertion order.
	 */
	public static <T> T itemAt(Set<T> items, int index) {
		if (index < 0 || index >= items.size()) {
			throw new IllegalArgumentException("Set item's index out of bound");
		}
		for (Iterator<T> iterator = items.iterator(); iterator.hasNext();) {
			T item = iterator.next();
			if (index-- == 0)
				return item;
		}

		return null;
	}

	public static <T> List<T> toList(T... items) {
		return toList(Arrays.asList(items));
	}

	public static <T> List<T> toList(Collection<T> collection) {
		// The capacity expression tolerates null so that a null collection reaches
		// appendToCollection and fails there with IllegalArgumentException.
		ArrayList<T> result = new ArrayList<T>(collection != null ? collection.size() : 0);
		appendToCollection(collection, result);
		return result;
	}

	public static List<Long> toList(long... items) {
		ArrayList<Long> result = new ArrayList<Long>(items.length);
		long values[] = items;
		int count = values.length;
		for (int index = 0; index < count; index++) {
			long item = values[index];
			result.add(Long.valueOf(item));
		}

		return result;
	}

	public static <T> Set<T> toSet(T... items) {
		return toSet(Arrays.asList(items));
	}

	/**
	 * Duplicates collapse into one element, and the result's order is the HashSet's, not the
	 * input's.
	 */
	public static <T> Set<T> toSet(Collection<T> collection) {
		Set<T> result = new HashSet<T>();
		appendToCollection(collection, result);
		return result;
	}

	public static Set<Long> toSet(long... items) {
		Set<Long> result = new HashSet<Long>(items.length);
		long values[] = items;
		int count = values.length;
		for (int index = 0; index < count; index++) {
			long item = values[index];
			result.add(Long.valueOf(item));
		}

		return result;
	}

	private static <T> void appendToCollection(Collection<T> input, Collection<T> output) {
		if (input == null)
			throw new IllegalArgumentException("The input collection is null");
		Iterator<T> iterator = input.iterator();
		do {
			if (!iterator.hasNext())
				break;
			T item = iterator.next();
			output.add(item);
		} while (true);
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static <K, V> CustomEntry<K, V> entry(K key, V value) {
		return new CustomEntry<K, V>(key, value);
	}

	/**
	 * A key repeated across entries keeps the value of its last entry.
	 */
	public static <K, V> Map<K, V> toMap(CustomEntry<K, V>... entries) {
		Map<K, V> result = new HashMap<K, V>();
		CustomEntry<K, V> values[] = entries;
		int count = values.length;
		for (int index = 0; index < count; index++) {
			CustomEntry<K, V> entry = values[index];
			result.put(entry.getKey(), entry.getValue());
		}

		return result;
	}

	public static long[] toPrimitiveLongArray(List<Long> list) {
		if (list != null) {
			ListIterator<Long> li = list.listIterator();
			long instanceIdsArray[] = new long[list.size()];
			// A null element becomes -1, so [5, null] gives {5, -1}. A null list returns null
			// rather than an empty array.
			for (int i = 0; li.hasNext();) {
				Long value = li.next();
				if (value != null)
					instanceIdsArray[i++] = value.longValue();
				else
					instanceIdsArray[i++] = -1L;
			}

			return instanceIdsArray;
		} else {
			return null;
		}
	}

	/**
	 * Splits a list into consecutive sub-lists of at most <code>size</code> items.
	 */
	public static <T> List<List<T>> split(List<T> list, int size) {
		if (size <= 0)
			throw new IllegalArgumentException("The chunk size must be positive: " + size);
		List<List<T>> result = new ArrayList<List<T>>();
		// Chunks are subList views backed by the input, so 5 items with size 2 give [0,2), [2,4)
		// and [4,5). A structural change to the input after this call invalidates them.
		for (int from = 0; from < list.size(); from += size)
			result.add(list.subList(from, Math.min(from + size, list.size())));

		return result;
	}
}
