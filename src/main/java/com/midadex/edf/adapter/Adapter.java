package com.midadex.edf.adapter;

/**
 * Implementations are created by class name through a public no-argument constructor.
 */
public interface Adapter {

	/**
	 *  Executes the logic of the Adapter by reading the AdapterConfig and emitting Records.
	 *  
	 * @param config
	 * @param output
	 * @throws AdapterException
	 */
	public void execute( AdapterConfig config, AdapterHandler output ) throws AdapterException;
}
