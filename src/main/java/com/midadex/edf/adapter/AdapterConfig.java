/*
 * Holds adapter settings as a multimap from each name to its values, with names and values both
 * kept in insertion order, and a repeated value for a name stored once. Values go in through put.
 * Readers use get for all values of a name, or first and its variants for the first value only;
 * these return null, return a default or throw AdapterException when the name is absent. The
 * numeric variants parse that first value and turn a parse failure into AdapterException.
 */
package com.midadex.edf.adapter;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AdapterConfig {
	/**
	 * Public and mutable, so outside code can change the same map every accessor reads.
	 */
	public Map<String, Set<String>> map = null;

	public AdapterConfig() {
		map = new LinkedHashMap<String, Set<String>>();
	}

	/**
	 * Creates the name's set on first use; a repeated value is absorbed by the set, so
	 * put("a","x") twice leaves a={x}.
	 */
	public void put(String name, String value) {
		if (map.containsKey(name)) {
			Set<String> valueSet = getValueSet(name);
			valueSet.add(value);
		} else {
			Set<String> values = new LinkedHashSet<String>();
			values.add(value);
			map.put(name, values);
		}
	}

	public void put(String name, String[] values) {
		for (int i = 0; i < values.length; i++)
			put(name, values[i]);
	}

	public String[] get(String name) {
		// Starts as an empty array so an absent name yields length 0, never null; it also serves
		// as the toArray type hint.
		String[] values = new String[0];
		Set<String> valueSet = getValueSet(name);
		if (valueSet != null)
			values = valueSet.toArray(values);
		return values;
	}

	private String get(String name, int index) {
		String value = null;

		String[] values = get(name);
		// Index 0 on an absent name fails the length check and yields null, which first,
		// requiredFirst and the default variants rely on.
		if ((values != null) && (index < values.length))
			value = values[index];
		return value;
	}

	public String first(String name) {
		return get(name, 0);
	}

	public String requiredFirst(String name) throws AdapterException {
		String value = first(name);
		if (value == null)
			throw new AdapterException("Missing required config: " + name);

		return value;
	}
	
	public String firstOrDefault(String name, String defaultValue) throws AdapterException {
		String value = first(name);
		if (value == null)
			return defaultValue;
		return value;
	}
	
	public int firstIntOrDefault(String key, int defaultVal) throws AdapterException {
	  String strVal = first(key);
	  if (strVal == null) {
      return defaultVal;
	  }
    // A present but non-numeric value such as "ten" throws rather than falling back to defaultVal.
    try {
      return Integer.parseInt(strVal);
    }
    catch(NumberFormatException ex) {
        throw new AdapterException("Config " + key + " has value " + strVal + " which didn't parse as integer");
    }
  }
	
  public double firstDoubleOrDefault(String key, double defaultVal) throws AdapterException
  {
    String strVal = first(key);
    if (strVal == null)
      return defaultVal;

    try
    {
      return Double.parseDouble(strVal);
    } catch (NumberFormatException ex)
    {
      throw new AdapterException("Config " + key + " has value " + strVal + " which didn't parse as double");
    }
  }

	public boolean containsName(String name) {
		return map.containsKey(name);
	}

	@Override
	public String toString() {
		// Emits one line per name in the form name={v1,v2}, in insertion order.
		StringBuffer stringBuffer = new StringBuffer();
		String newline = System.getProperty("line.separator");
		Iterator<String> names = nameSet().iterator();
		while (names.hasNext()) {
			String name = names.next();
			stringBuffer.append(name).append("={");
			Iterator<String> values = getValueSet(name).iterator();
			while (values.hasNext()) {
				stringBuffer.append(values.next());
				if (values.hasNext())
					stringBuffer.append(",");
			}
			stringBuffer.append("}");
			stringBuffer.append(newline);
		}

		return stringBuffer.toString();
	}

	private Set<String> getValueSet(String name) {
		return map.get(name);
	}

	public Set<String> nameSet() {
		return map.keySet();
	}
}
