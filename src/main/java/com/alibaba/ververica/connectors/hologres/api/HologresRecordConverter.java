package com.alibaba.ververica.connectors.hologres.api;

import java.io.Serializable;

import org.apache.flink.api.common.functions.RuntimeContext;

/**
 * Record converter for converting between internal records of the table and Hologres records.
 */
public interface HologresRecordConverter<IN, OUT> extends Serializable {
	/**
	 * Initialize the converter.
	 *
	 * @param runtimeContext the runtime context of the function
	 */
	void open(RuntimeContext runtimeContext);

	/**
	 * Convert an internal row to external type.
	 */
	OUT convertFrom(IN row);

	/**
	 * Convert an external row to internal type.
	 */
	IN convertTo(OUT record);

	/**
	 * Convert an internal row to external primary key of the type.
	 */
	OUT convertToPrimaryKey(IN row);
}
