package com.midadex.edf.adapter;

/**
 * The checked exception thrown by every Adapter and AdapterHandler call.
 */
public class AdapterException extends Exception {

	public AdapterException() {
	}
	public AdapterException(String message) {
		super(message);
	}
	public AdapterException(String message, Throwable cause) {
		super(message, cause);
	}

	public AdapterException(Throwable cause) {
		super(cause);
	}

	private static final long serialVersionUID = 2315876440583417920L;

}
