package com.midadex.edf.adapter;

import java.util.logging.Logger;

/**
 * A test adapter: emits each record of inputs "a" (by name) and 1 (by index) with the GREETING
 * config added, or numbered records without end when FOREVER is set.
 */
public class EchoAdapter implements Adapter {
	static final Logger log = Logger.getLogger("echo");

	public void execute(AdapterConfig config, AdapterHandler handler) throws AdapterException {
		if (config.containsName("FOREVER")) {
			for (int n = 0;; n++) {
				Record record = new Record();
				record.add(new PVal("n", String.valueOf(n)));
				handler.emit(record);
			}
		}
		handler.setTotalNumberOfRecordsToEmit(2);
		Record[] records = { handler.getRecord("a"), handler.getRecord(1) };
		for (Record record : records) {
			record.add(new PVal("greeting", config.first("GREETING")));
			handler.emit(record);
		}
		log.info("next from a: " + handler.getRecord("a") + ", a at " + handler.getPercentComplete(0) + "%");
	}
}
