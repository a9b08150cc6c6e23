/*
 * Declares the operations a writer adds to the shared IO client base: adding a record, deleting a
 * record, and flushing buffered work, each of which may throw IOException.
 */
package com.alibaba.ververica.connectors.hologres.api;

import com.alibaba.ververica.connectors.hologres.config.HologresConnectionParam;

import java.io.IOException;

/**
 * Holo writer abstract class.
 */
public abstract class AbstractHologresWriter<T> extends AbstractHologresIOClient<T> {

	/**
	 * Passes the connection settings and field names straight to the shared client base.
	 */
	public AbstractHologresWriter(HologresConnectionParam param, String[] fieldNames) {
		super(param, fieldNames);
	}

	public abstract long writeAddRecord(T record) throws IOException;

	public abstract long writeDeleteRecord(T record) throws IOException;

	public abstract void flush() throws IOException;
}
