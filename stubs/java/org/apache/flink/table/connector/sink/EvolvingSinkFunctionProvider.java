/*
 * Wraps a sink function and optional parallelism in a local record provider.
 */
package org.apache.flink.table.connector.sink;

import java.util.Optional;

import org.apache.flink.streaming.api.functions.sink.SinkFunction;
import org.apache.flink.table.connector.ParallelismProvider;
import org.apache.flink.table.data.SinkRecord;

/** Stand-in for the engine's provider of a {@link SinkRecord} sink function. */
public interface EvolvingSinkFunctionProvider extends DynamicTableSink.SinkRuntimeProvider, ParallelismProvider {

	SinkFunction<SinkRecord> createSinkFunction();

	static EvolvingSinkFunctionProvider of(SinkFunction<SinkRecord> sinkFunction, Integer parallelism) {
		record Provider(SinkFunction<SinkRecord> createSinkFunction, Optional<Integer> getParallelism) implements EvolvingSinkFunctionProvider {
		}
		return new Provider(sinkFunction, Optional.ofNullable(parallelism));
	}
}
