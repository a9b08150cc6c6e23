package com.alibaba.ververica.connectors.hologres.api;

import com.alibaba.ververica.connectors.hologres.config.HologresConnectionParam;

import java.io.*;

import org.apache.flink.api.common.functions.RuntimeContext;

/** Client of a Hologres table, opened in the task that runs it. */
public abstract class AbstractHologresIOClient<T> implements Serializable {
	protected final HologresConnectionParam param;

	public AbstractHologresIOClient(HologresConnectionParam param, String[] fieldNames) {
		this.param = param;
	}

	public abstract void open(RuntimeContext runtimeContext) throws IOException;

	public abstract void close() throws IOException;
}
