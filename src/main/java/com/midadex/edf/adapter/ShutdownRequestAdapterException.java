package com.midadex.edf.adapter;

// Throw this exception because shutdown mechanism has been requested by
// something (eg forge).
public class ShutdownRequestAdapterException extends AdapterException {

    /**
     * Thrown by checkThreadsStatus once the signal file is gone. finish() treats it as a normal
     * end.
     */
    ShutdownRequestAdapterException() {}

    private static final long serialVersionUID = -617535509825837378L;

}
