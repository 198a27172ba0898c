package com.midadex.edf.util;

/**
 * A generic class that may contain a piece of data of the specified type.
 * In functional programming languages, this is referred to as "Option".
 * 
 * @param <T>
 */
public class Maybe<T> {
	private T contents;
	
	public Maybe(T t) {
		contents = t;	
	}
	
	public Maybe() {
		contents = null;
	}
	
	/**
	 * A Maybe built with null is empty too, same as the no-argument form.
	 */
	public boolean empty() {
		return contents == null;
	}

	public T getContents() {
		return contents;
	}
	
}
