/*
 * Routes java.util.logging records into the Forge adapter handler, which buffers them and sends
 * them out with the next emit.
 */
package com.midadex.edf.adapter;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

class ForgeLogHandler extends Handler {
  
  ForgeFormatAdapterHandler forgeHandler = null;
  
  ForgeLogHandler(ForgeFormatAdapterHandler handler) {
    super();
    this.forgeHandler = handler;
  }
  
  @Override
  public void publish(final LogRecord logRecord) {
    forgeHandler.publishLog(logRecord);
  }
  
  @Override
  public void close() throws SecurityException {
    // Closing sends any buffered records through an emit that carries no record.
    forgeHandler.flushLog();
  }
  
  @Override
  public void flush() {
    forgeHandler.flushLog();
  }
  
}
