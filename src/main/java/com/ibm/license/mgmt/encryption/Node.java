/*
 * Builds a fixed string from a static table: getNodesHashCode walks the entries in insertion
 * order, emits each key's characters followed by its value's three characters, and joins them all.
 */
package com.ibm.license.mgmt.encryption;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Node {
	String type;

	public Node(String type) {
		this.type = type;
	}

	/**
	 * LinkedHashMap keeps insertion order, so the joined string is the same on every call, and
	 * getRandom's derivation depends on that.
	 */
	static Map<Key, Value> nodes = new LinkedHashMap<>();

	static {
		nodes.put(new Key("300", "560"), new Value("285", "696", "1164"));
		nodes.put(new Key("428", "760"), new Value("297", "624", "1188"));
		nodes.put(new Key("420", "776"), new Value("324", "570", "1284"));
		nodes.put(new Key("296", "568"), new Value("159", "294", "996"));
		nodes.put(new Key("336", "656"), new Value("351", "618", "588"));
		nodes.put(new Key("356", "968"), new Value("258", "594", "816"));
		nodes.put(new Key("320", "624"), new Value("312", "594", "1044"));
	}

	public String getNodesHashCode() {
		List<Character> list = nodes.entrySet().stream().flatMap(entry -> Stream.concat(entry.getKey().get(), entry.getValue().get())).collect(Collectors.toList());
		return list.stream().map(chr -> chr.toString()).collect(Collectors.joining());
	}
}
