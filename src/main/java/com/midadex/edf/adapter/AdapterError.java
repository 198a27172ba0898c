/*
 * Unchecked Error for adapter failures, offering the usual Throwable constructor forms.
 */
package com.midadex.edf.adapter;

public class AdapterError extends Error {

	public AdapterError() {
	}
	public AdapterError(String message) {
		super(message);
	}
	public AdapterError(String message, Throwable cause) {
		super(message, cause);
	}

	public AdapterError(Throwable cause) {
		super(cause);
	}

	private static final long serialVersionUID = 4908746508603432968L;

}
