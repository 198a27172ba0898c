package com.midadex.edf.util;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Logger extension facility.
 * to use:
 *  
 * <code>
		import java.util.logging.Logger
		...
		class TestX  { 
			private static final Logger logger = LoggerX.getLogger();
			or
			private static Logger  logger =  Logger.getLogger(TestX.class.getName());  // for normal java
 * </code>
 * 
 * This class will use a System property to locate a logger properties file. 
 * If the file exists, the definitions from it will be used, else System defaults
 * will be used. 
 * 
 * To use a customized logging properties file, use the setting as shown in the following example:
 * 
 * <code>
 * -Djava.util.logging.config.file="/data/midadex/edf_logging.properties"
 * </code>
 * 
 * If no such property is set, the file "logging.properties" in the working directory is used
 * when it exists.
 * 
 */
public class LoggerX {

	public static final String DEFAULT_CFG_FILE = "logging.properties";
	
	public static final String LOG_CFG_FILE_PROPERTY = "java.util.logging.config.file";

	static {
		
		// Runs once, when the class first loads.
		System.err.println("Running on: "
				+ System.getProperty("java.vm.name") +
				" " + System.getProperty("java.vm.version"));
		LogManager lm = LogManager.getLogManager();
		String cfgFile = System
				.getProperty(LOG_CFG_FILE_PROPERTY);
		if (cfgFile == null)
			cfgFile = DEFAULT_CFG_FILE;
		
		// first, make sure the file exists
		
		File f = new File(cfgFile);

		if (f.exists()) {
			// readConfiguration reads the file named by this property. Storing the absolute path
			// pins a relative default to the current working directory.
			System.setProperty(LOG_CFG_FILE_PROPERTY, f.getAbsolutePath());
			System.err.println("LoggerX: Using logger settings from file: "
					+ f.getAbsolutePath());

			try {
				
				lm.readConfiguration();
			} catch (Exception e) {
				// A read failure is only reported. Logging keeps whatever configuration it already
				// had.
				System.err
						.println("LoggerX: Logger failed to read configuration");
			}
		} else {
			System.err
					.println("LoggerX: Using System default values for logger - missing cfg file "
							+ f.getAbsolutePath());
		}
	}
	
	/**
	 * Determine the class that called us, and use it to get a logger. This works 
	 * because we know that our caller called this method to get the logger
	 * 
	 */
    public static Logger getLogger()     
      {        
		// get name of caller. index 0 of the stack trace is getStackTrace,
          // 1 is this method and 2 is the caller of this method.
          
          StackTraceElement [] ste = Thread.currentThread().getStackTrace();
          String name = ste[2].getClassName();
    	return Logger.getLogger(name);
      }
    	
	/**
	 * Prints at most one decimal place, e.g. 12.345 as 12.3.
	 */
	final static DecimalFormat doubleFormat = new DecimalFormat("#.#");
	
	/**
	 * Create a line suitable for error or info messages. Details the numbers
	 * processed so far, percentage complete, processing rate and estimated time
	 * remaining
	 * 
	 * @param itemName
	 * @param percentComplete
	 * @return message
	 */
	public static String createProgressMessage(String itemName,
			long itemsProcessed, Date startTime, double percentComplete) {

		Date timeNow = new Date();

		StringBuilder msg = new StringBuilder();
		msg.append("Processed " + itemName + " ").append(itemsProcessed)
				.append(", ");
		msg.append(doubleFormat.format(percentComplete)).append("% complete, ");

		// Truncated to whole seconds. Under one second, both the rate and the remaining time come
		// out as 0.
		long elapsed = (timeNow.getTime() - startTime.getTime()) / 1000L;

		double rate = elapsed > 0 ? ((double) itemsProcessed) / elapsed : 0;

		msg.append(doubleFormat.format(rate));

		msg.append(" recs/sec; ");

		// Projects the total from the share done: 120 s elapsed at 25% gives 480 s total, so 360 s
		// remain. A percentComplete of 0 divides to infinity, which the long cast clamps to
		// Long.MAX_VALUE.
		long secondsRemaining = elapsed > 0 ? (long) (100L * elapsed / percentComplete)
				- elapsed
				: 0;

		// Example: 3725 seconds becomes 1h2m5s.
		long minutesRemaining = secondsRemaining / 60;
		secondsRemaining = secondsRemaining % 60;

		long hoursRemaining = minutesRemaining / 60;
		minutesRemaining = minutesRemaining % 60;

		msg.append("~").append(hoursRemaining).append("h")
				.append(minutesRemaining).append("m").
				append(secondsRemaining).append("s").					
				append(" remaining.");

		return msg.toString();
	}

}
