package com.ibm.license.mgmt.util;

import com.ibm.license.mgmt.copyright.Copyright;

import java.util.AbstractMap;

/**
 * A key and value pair, made by {@link CollectionUtils#entry(Object, Object)} and
 * gathered into a map by {@link CollectionUtils#toMap(CustomEntry...)}.
 */
public class CustomEntry<K, V> extends AbstractMap.SimpleEntry<K, V> {
	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final long serialVersionUID = 1L;

	public CustomEntry(K key, V value) {
		super(key, value);
	}
}
