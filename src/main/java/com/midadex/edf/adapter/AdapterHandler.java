package com.midadex.edf.adapter;

/**
 * AdapterRunner calls start() before the adapter is loaded. On success it calls finish() then
 * exit(); on any failure it calls exit() without finish(). Only classes in this package can extend
 * this, because the constructor is package-private.
 */
public abstract class AdapterHandler {
	
	/**
	 * Package-private; concrete handlers are created within this package.
	 */
	AdapterHandler() {}

	/**
	 * Emit a Record.
	 * 
	 * @param r the record to be emitted.
	 */
	public abstract void emit(Record r ) throws AdapterException;
	
	/**
	 * Instructs the AdapterHandler to push the contents of its log.
	 */
	public abstract void flushLog() throws AdapterException;

	/**
	 * Sets whether the log should be automatically flushed.
	 * @param autoFlush If true, the log will be automatically flushed.
	 */
	public abstract void setAutoFlushLog(boolean autoFlush);
	
	/**
	 * Returns the next record from the READ spec specified by the readSpecID.
	 * @param readSpecID the read spec from which to retrieve the next record.
	 * @return the next Record, or null if no more Records exist.
	 */
	public abstract Record getRecord(int readSpecID) throws AdapterException;
	
	/**
	 * Returns the next record from the READ spec specified by the readSpecTag.
	 * @param readSpecTag the readSpecTag of the READ spec from which to retrieve the next record.
	 * @return the next Record, or null if no more Records exist.
	 */
	public abstract Record getRecord(String readSpecTag ) throws AdapterException;
	
	/**
	 * Returns the next record from the first (index 0) read spec. Convience method.
	 * 
	 * @see AdapterHandler#getRecord(int)
	 * @return next record of first read spec.
	 */
	public final Record getRecord( ) throws AdapterException {
		// Always reads from READ spec 0, so with no inputs configured the result depends on
		// getRecord(int).
		return getRecord( 0 );
	}
	
	/**
	 * Returns the progress (0-1) made by the specified READ spec.
	 * @param readSpecID the readSpecID from which to return the progress.
	 * @return the progress in the specified READ spec.
	 */
	public abstract double getPercentComplete(int readSpecID) throws AdapterException;
	
	/**
	 * @return the number of configured data locations for this Adapter.
	 */
	public abstract int getNumInputs();
	
	/**
	 * @return the local staging directory where DataSources are cached for use by the Adapter.
	 */
	public abstract String getInputDirectory() ;

	/**
	 * @return the local staging directory where State is cached for use by the Adapter. 
	 */
	public abstract String getStateDirectory();
	
	/**
	 * @return the local scratch directory the Adapter can use for any other files.
	 */
	public abstract String getTmpDirectory();
	
	/**
	 * @return name of this AdapterHandler instance.
	 */
	public abstract String getName();

	/**
	 * Set the total number of records (Records, not individual PVals) to emit.
	 * The default implementation ignores the value.
	 * @param numberToEmit The number of records this adapter expects to emit.
	 */
	public void setTotalNumberOfRecordsToEmit(long numberToEmit) {}

	/**
	 * Returns the total number of records that this Adapter instance expects to emit. -1 indicates that
	 * no setting has been specified.
	 * @return number of records to emit; or -1 if a value has not been specified with setTotalNumberOfRecordsToEmit.
	 * @see AdapterHandler#setTotalNumberOfRecordsToEmit(long)
	 */
	public long getTotalNumberOfRecordsToEmit() {
		// Always -1 here, because the setter above discards its value; a subclass has to override
		// both to report a real total.
		return -1;
	}
	
	/**
	 * Reports the percent complete of the Adapter.
	 * @param percentComplete
	 */
	public abstract void setPercentComplete(double percentComplete);
	
	/**
	 * Returns the percent complete of this Adapter instance.
	 * @return the percent complete of this Adapter instance.
	 */
	public abstract double getPercentComplete();
	
	/**
	 * Package protected method to denote starting of processing. Called by AdapterRunner.
	 * @throws AdapterException If an error occurs during start processing. 
	 */
	void start( ) throws AdapterException {}
	
	/**
	 * Package protected method to denote end of processing. Called by AdapterRunner.
	 * @throws AdapterException If an error occurs during finish processing. 
	 */
	void finish( ) throws AdapterException {}
	
	/**
	 * Package protected method to denote the shutdown of the adapter. Called by AdapterRunner.
	 */
	void exit( ) {}		
	
}
