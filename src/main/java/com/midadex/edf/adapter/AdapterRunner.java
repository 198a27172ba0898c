/*
 * Command-line entry point that parses options, sets up logging, builds the output handler, then
 * loads an Adapter class by name and runs it. run drives the sequence: parse with Commons CLI,
 * apply the verbosity to the root logger, create a Forge handler over stdout and stdin, call
 * start, load the adapter, build an AdapterConfig from NAME=VALUE pairs, call execute, then finish
 * and exit. Failures log, call exit on the handler and end the JVM with -1, except a shutdown
 * request, which ends with 0. Log records also flow into the Forge handler, and System.out is
 * pointed at stderr once the handler holds the real stdout.
 */
package com.midadex.edf.adapter;

import java.io.BufferedOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingArgumentException;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.cli.UnrecognizedOptionException;

class AdapterRunner {
	static Logger log = Logger.getLogger( "AdapterRunner" );
	
	/**
	 * Builds the usage instructions for all available options.
	 * @param options the options.
	 * @return the usage text.
	 */
	protected String usage( Options options ) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter writer = new PrintWriter( stringWriter );
		HelpFormatter formatter = new HelpFormatter();
		// Help text is laid out 80 columns wide, left padding 0, description padding 5, with empty
		// header and footer.
		formatter.printHelp(writer, 80, "AdapterRunner", "", options, 0, 5, "" );
		
		return stringWriter.toString();
	}
	
	public static void main( String[] args ) {
		AdapterRunner myRunner = new AdapterRunner();
		myRunner.run( args );
	}
	
	protected void run ( String[] args ){
		Options options = initializeOptions();

		CommandLine commandLine=null;
		// The three specific exceptions are ParseException subclasses, so they must be caught
		// before it; every case prints usage and exits with -1.
		try {
			commandLine = new PosixParser().parse( options, args );
		} catch (MissingOptionException e) {
			System.err.println( "Missing required option: " + e.getMessage() );
			System.err.println( usage( options )  );
			System.exit( -1 );
		} catch (UnrecognizedOptionException e) {
			System.err.println( e.getMessage() );
			System.err.println( usage( options ) );
			System.exit( -1 );
		} catch (MissingArgumentException e) {
			System.err.println( "Missing required argument: " + e.getMessage() );
			System.err.println( usage( options ) );
			System.exit( -1 );
		} catch (ParseException e) {
			System.err.println( "Unknown ParseException: " + e.getClass().getName() + " " + e.getMessage() );
			System.err.println( usage( options ) );
			System.exit( -1 );
		}

		// Checked only after a successful parse, so --help alone still fails on the required
		// --adapter-classname.
		if ( commandLine.hasOption( "help" ) ) {
			System.err.println( usage( options )  );

			System.exit( 0 );
		}

		Level logLevel = Level.parse( "INFO" );
		if( commandLine.hasOption( "log-verbosity" ) ) {
			try {
				// Upper-casing lets "fine" match FINE; an unknown name makes Level.parse throw
				// IllegalArgumentException.
				logLevel = Level.parse( commandLine.getOptionValue( "log-verbosity" ).toUpperCase() );
			}
			catch( IllegalArgumentException e ) {
				System.err.println( "Invalid '--log-verbosity' argument: " + e.getMessage() );
				System.err.println( usage( options ) );
				System.exit( -1 );
			}
		}
		Logger rootLogger = Logger.getLogger( "" );
		rootLogger.setLevel( logLevel );
		// Handlers filter by their own level too, so each handler present now is set as well as
		// the root logger.
		for (Handler handler : rootLogger.getHandlers()){
			handler.setLevel(logLevel);
		}

		AdapterHandler adapterHandler = null;
		try {
			adapterHandler = createAdapterHandler (commandLine, rootLogger, options);
		} catch (AdapterException e) {
			log.log( Level.SEVERE, e.getMessage(), e );
			System.exit( -1 );
		}

		// start runs before the adapter class is loaded, so a load or config failure still reaches
		// exit on a started handler.
		try {
			adapterHandler.start( );

			Adapter adapter = loadAdapter( commandLine );
			AdapterConfig adapterConfig = parseAdapterConfig( commandLine );
			
			// finish and exit run only when execute returns normally; every catch below calls exit
			// but never finish.
			adapter.execute( adapterConfig, adapterHandler );
			adapterHandler.finish( );
			adapterHandler.exit( );
		} catch ( LoadAdapterException e) {
			log.log( Level.SEVERE, e.getMessage(), e );
			adapterHandler.exit( );
			System.exit(-1);
		} catch (ParseAdapterConfigException e) {
			log.log( Level.SEVERE, e.getMessage(), e );
			adapterHandler.exit( );
			System.exit(-1);
		} catch (ShutdownRequestAdapterException e) {
			log.log( Level.INFO, e.getMessage(), e );
			adapterHandler.exit( );
			System.exit(0);
		} catch (Throwable t) {
			log.log( Level.SEVERE, t.getMessage(), t );
			adapterHandler.exit( );
			System.exit(-1);
		}
		
	}
	
	protected AdapterHandler createAdapterHandler (CommandLine commandLine,	Logger rootLogger, Options options) throws AdapterException {
		AdapterHandler adapterHandler = null;
		// Forge is both the default and the only accepted format, compared case-insensitively.
		String outputFormat = "Forge";
		if (commandLine.hasOption( "output-format" )) {
			outputFormat = commandLine.getOptionValue( "output-format" );
		}
		if ( outputFormat.equalsIgnoreCase( "Forge" ) ) {
			ForgeFormatAdapterHandler forgeHandler = new ForgeFormatAdapterHandler( new BufferedOutputStream( System.out ), System.in, new AdapterLogFormatter() );
			adapterHandler = forgeHandler;
			
			// Routes root-logger records into the Forge handler, so log output travels with the
			// emitted records.
			rootLogger.addHandler( new ForgeLogHandler( forgeHandler )  );
			
			// The handler has already captured the original stdout above; after this, plain prints
			// go to stderr instead of into that stream.
			System.setOut( System.err );
		}
		else {
			System.err.println( "Unrecognized '--output-format': " + outputFormat );
			System.err.println(usage(options));
			System.exit( -1 );
		}
		
		return adapterHandler;
	}
	
	protected void initializeCommonOptions(Options options){
		// OptionBuilder keeps static state, so each option's settings must be closed by create()
		// before the next one begins.
		OptionBuilder.withLongOpt( "adapter-classname" );
		OptionBuilder.withArgName( "classname" );
		OptionBuilder.withDescription("The fully qualified classname of the pluggable adapter class (Note: this class must implement the com.midadex.edf.adapter.Adapter interface)");
		OptionBuilder.isRequired( true );
		OptionBuilder.hasArg( );
	    options.addOption( OptionBuilder.create( ) );

	    OptionBuilder.withLongOpt( "adapter-config" );
		OptionBuilder.withArgName( "name=value" );
		OptionBuilder.withDescription("A name-value parameter pair of the form NAME=VALUE. e.g. '--adapter-config URL=http://www.adapter-host.example'");
		// Accepts several values, so more than one NAME=VALUE pair can be passed;
		// parseAdapterConfig reads them all.
		OptionBuilder.hasArgs( );
	    options.addOption( OptionBuilder.create( ) );
		
		OptionBuilder.withLongOpt( "log-verbosity" );
		OptionBuilder.withArgName( "verbosity" );
		OptionBuilder.withDescription( "Log message verbosity level (default is INFO) - valid levels are (FINEST, FINER, FINE, CONFIG, INFO, WARNING, SEVERE)" );
		OptionBuilder.hasArg( );
        options.addOption( OptionBuilder.create(  ) );
		
		OptionBuilder.withLongOpt( "help" );
		OptionBuilder.withDescription( "Print this help mesage" );
        options.addOption(OptionBuilder.create(  ));
	}

	protected Options initializeOptions( ) {
		Options options = new Options( );
		
		initializeCommonOptions(options);

		OptionBuilder.withLongOpt( "output-format" );
		OptionBuilder.withArgName( "format" );
		OptionBuilder.withDescription( "Format of output records. Currently only Forge is supported.  Use of this parameter is deprecated. " );
		OptionBuilder.hasArg( );
        options.addOption(OptionBuilder.create( ));

		return options;
	}

	protected static Adapter loadAdapter( CommandLine commandLine ) throws LoadAdapterException {
		try {
			String classname = commandLine.getOptionValue( "adapter-classname" );
			log.info( "Adapter class: " + classname );
			// The class needs an accessible no-argument constructor; a class that does not
			// implement Adapter fails the cast with ClassCastException, which is not caught here
			// and reaches run's Throwable catch.
			Class adapterClass = Class.forName( classname );
			return (Adapter) adapterClass.newInstance( );
		} catch (ClassNotFoundException e) {
			throw new LoadAdapterException("Adapter class not found: '" + e.getMessage() + "'. Check that the classname and classpath are correct.", e );
		}catch (LinkageError e) {
			throw new LoadAdapterException( e );
		} catch (IllegalAccessException e) {
			throw new LoadAdapterException( e );
		} catch (InstantiationException e) {
			throw new LoadAdapterException( e );
		} catch (SecurityException e) {
			throw new LoadAdapterException( e );
		}
	}
	
	static AdapterConfig parseAdapterConfig(CommandLine commandLine) throws ParseAdapterConfigException{
		AdapterConfig adapterConfig = new AdapterConfig();
		if (commandLine.hasOption("adapter-config"))
		{
			String[] vals = commandLine.getOptionValues("adapter-config");
			for (int i = 0; i < vals.length; i++)
			{
				// Splits on the first '=', so "URL=a=b" gives name URL and value "a=b", "A=" gives
				// an empty value, and a pair with no '=' throws. A repeated name adds another
				// value to the same entry.
				int delim = vals[i].indexOf('=');
				if (delim < 0)
					throw new ParseAdapterConfigException("Malformed --adapter-config parameter: " + vals[i]);
				adapterConfig.put(vals[i].substring(0, delim), vals[i].substring(delim + 1));
			}
		}
		return adapterConfig;
	}
	
	protected static class LoadAdapterException extends Exception{
		private static final long serialVersionUID = -3322480028849021094L;

		public LoadAdapterException(String message, Throwable cause) {
			super(message, cause);
		}

		public LoadAdapterException(Throwable cause) {
			super(cause);
		}
	}
	
	protected static class ParseAdapterConfigException extends Exception{
		private static final long serialVersionUID = 4031159174759137732L;

		public ParseAdapterConfigException(String message, Throwable cause) {
			super(message, cause);
		}

		public ParseAdapterConfigException(String message) {
			super(message);
		}

	}
	
	/**
	 * Formats each record as "LEVEL (logger): message", then any parameters, then any stack trace.
	 */
	private static class AdapterLogFormatter extends Formatter{
		private static final String newline = System.getProperty( "line.separator" );

		@Override
		public synchronized String format(LogRecord record) {
			StringBuilder sb = new StringBuilder();
			sb.append(record.getLevel().getLocalizedName());
			sb.append(" (");
			sb.append(record.getLoggerName());
			sb.append("): ");
			
			// A null message is shown as "Exception"; parameters are still appended below whether
			// or not the message used them.
			String message = formatMessage(record);
            if (null == message)
            {
                sb.append("Exception");
            }
            else
            {
                sb.append(message);
            }

            // append parameters.
            Object[] params = record.getParameters();
            if (params != null)
            {
                for (int i = 0; i < params.length; i++)
                {
                  sb.append(" ");
                  sb.append(params[i]);
                }
            }

            // append exception (stack trace).
            if (record.getThrown() != null)
            {
                try
                {
                  // The stack trace starts on a new line using the platform line separator.
                  StringWriter sw = new StringWriter();
                  PrintWriter pw = new PrintWriter(sw);
                  record.getThrown().printStackTrace(pw);
                  pw.close();
                  sb.append(newline);
                  sb.append(sw.toString());
                }
                catch (Exception ex)
                {
                  // Ignore to make sure logging an exception does not throw an exception.      
                }
            }

			return sb.toString();
		}
	}
}
