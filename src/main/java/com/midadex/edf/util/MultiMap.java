package com.midadex.edf.util;

import java.util.Iterator;
import java.util.Set;

/**
 * Interface for a 1 to N hash map implementation. No assumptions are made about
 * underlying collection implementation.
 * 
 */
public interface MultiMap {
	/**
	 * Return true if the specified key is mapped to at least 1 value.
	 * 
	 * @return boolean
	 */
	public boolean containsKey(Object key);

	/**
	 * Returns a set view of the mappings contained in the map. Each entry pairs
	 * a key with the collection of values mapped to it.
	 */
	@SuppressWarnings("rawtypes")
	public Set entrySet();

	/**
	 * Return an iterator for enumerating the collection of values mapped to
	 * 'key' by this map.
	 * 
	 * @param key - which may have multiple values associated with it
	 * @return Iterator of the values mapped to 'key'
	 */
	@SuppressWarnings("rawtypes")
	public Iterator get(Object key);

	/**
	 * This interface has no removal method, so after any put the map stays non-empty.
	 */
	public boolean isEmpty();

	/**
	 * Put a 1 to N mapping between the key object and the value object.
	 * 
	 * @param key
	 * @param value
	 */
	public void put(Object key, Object value);
}
