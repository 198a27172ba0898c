package com.midadex.edf.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * A 1 to N hash map implementation that stores values into vector lists until
 * target retrieval.
 * 
 */
public final class MultiHashMap implements MultiMap {

	@Override
	public boolean containsKey(Object key) {
		return bucketMap.containsKey(key);
	}

	/**
	 * Return an entry set pairing mapping keys to vectors of values.
	 * 
	 * @return Set entries that pair 1 key to N values.
	 */
	@Override
	public Set<Map.Entry<Object, Vector<Object>>> entrySet() {
		// These entries hold the live vectors, so changing a vector changes the map.
		return bucketMap.entrySet();
	}

	/**
	 * Return an iterator over the collection of values mapped to the specified 1
	 * key. If that key was not previously used as a mapping, the iterator will
	 * be a new, empty iterator.
	 * 
	 * @param key to look up values mapped.
	 * @return Iterator over the ordered collection of mapped values.
	 */
	@Override
	public Iterator<Object> get(Object key) {
		// An unknown key yields an iterator over a fresh empty vector. The map itself is not
		// changed.
		Vector<Object> values = bucketMap.get(key);
		if (values == null)
			values = new Vector<Object>();
		return values.iterator();
	}

	@Override
	public boolean isEmpty() {
		return bucketMap.isEmpty();
	}

	@Override
	public void put(Object key, Object value) {
		// The first value for a key creates its vector. Duplicate values are kept, in insertion
		// order.
		Vector<Object> values = bucketMap.get(key);
		if (values == null) {
			values = new Vector<Object>();
			bucketMap.put(key, values);
		}
		values.add(value);
	}

	private HashMap<Object, Vector<Object>> bucketMap = new HashMap<Object, Vector<Object>>();
}
