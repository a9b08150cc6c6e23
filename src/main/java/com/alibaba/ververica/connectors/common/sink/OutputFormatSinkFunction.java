package com.alibaba.ververica.connectors.common.sink;

import java.io.Flushable;

import org.apache.flink.api.common.functions.OpenContext;
import org.apache.flink.api.common.io.RichOutputFormat;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.runtime.state.*;
import org.apache.flink.streaming.api.checkpoint.CheckpointedFunction;
import org.apache.flink.streaming.api.functions.sink.RichSinkFunction;

/** Runs an output format in a sink function, and flushes a {@link Flushable} one on checkpoint. */
public class OutputFormatSinkFunction<T> extends RichSinkFunction<T> implements CheckpointedFunction {

    private final RichOutputFormat<T> format;

    public OutputFormatSinkFunction(RichOutputFormat<T> format) {
        this.format = format;
    }

    @Override
    public void open(OpenContext openContext) throws Exception {
        format.setRuntimeContext(getRuntimeContext());
        format.configure(new Configuration());
        format.open(
                getRuntimeContext().getTaskInfo().getIndexOfThisSubtask(),
                getRuntimeContext().getTaskInfo().getNumberOfParallelSubtasks());
    }

    @Override
    public void invoke(T value, Context context) throws Exception {
        format.writeRecord(value);
    }

    @Override
    public void snapshotState(FunctionSnapshotContext context) throws Exception {
        if (format instanceof Flushable) {
            ((Flushable) format).flush();
        }
    }

    @Override
    public void initializeState(FunctionInitializationContext context) {}

    @Override
    public void close() throws Exception {
        format.close();
    }
}
