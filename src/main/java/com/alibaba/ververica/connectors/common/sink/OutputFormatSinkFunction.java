/*
 * Wraps Flink's output-format sink so that taking a checkpoint flushes the wrapped format, sending
 * whatever it has buffered while the snapshot is taken.
 */
package com.alibaba.ververica.connectors.common.sink;

import java.io.Flushable;

import org.apache.flink.api.common.io.OutputFormat;
import org.apache.flink.runtime.state.FunctionInitializationContext;
import org.apache.flink.runtime.state.FunctionSnapshotContext;
import org.apache.flink.streaming.api.checkpoint.CheckpointedFunction;

/** Flink's output format sink function, flushing its {@link Flushable} format on checkpoint. */
public class OutputFormatSinkFunction<T> extends org.apache.flink.streaming.api.functions.sink.OutputFormatSinkFunction<T>
		implements CheckpointedFunction {

	public OutputFormatSinkFunction(OutputFormat<T> format) {
		super(format);
	}

	/**
	 * The format must implement Flushable, or this cast throws ClassCastException at the first
	 * checkpoint; no operator state is stored.
	 */
	@Override
	public void snapshotState(FunctionSnapshotContext context) throws Exception {
		((Flushable) getFormat()).flush();
	}

	@Override
	public void initializeState(FunctionInitializationContext context) {}
}
