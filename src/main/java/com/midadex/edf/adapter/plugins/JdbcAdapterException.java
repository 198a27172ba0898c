package com.midadex.edf.adapter.plugins;

import com.midadex.edf.adapter.AdapterException;

/**
 * Exception indicating a problem in the JDBC adapter.
 * 
 */
public class JdbcAdapterException extends AdapterException {

    /**
     * A fixed serialVersionUID keeps the serialized form stable. Changing it makes instances
     * serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -8144134057879317433L;

    /**
     * @param message The desired error message
     */
    public JdbcAdapterException(String message) {
        super(message);
    }

    /**
     * @param message The desired error message
     * @param cause The exception that caused this <code>AdapterException</code> to be thrown
     */
    public JdbcAdapterException(String message, Throwable cause) {
        super(message, cause);
    }

}
