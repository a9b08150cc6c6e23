/*
 * Adapts a Hologres writer to Flink's output-format lifecycle. open opens the writer and registers
 * a byte counter, each record goes through the subclass's writeData, and flush and close are
 * passed on to the writer.
 */
package com.alibaba.ververica.connectors.hologres.sink;

import com.alibaba.ververica.connectors.hologres.api.AbstractHologresWriter;
import com.alibaba.ververica.connectors.hologres.config.*;

import java.io.*;

import org.apache.flink.api.common.io.RichOutputFormat;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.metrics.Counter;

/** Output format writing through a Hologres writer, counting the bytes written. */
public abstract class AbstractHologresOutputFormat<T> extends RichOutputFormat<T> implements Flushable {

    protected final AbstractHologresWriter<T> hologresIOClient;
    /**
     * Read here for subclasses to consult in writeData.
     */
    protected final boolean ignoreDelete;
    private transient Counter writtenBytes;

    public AbstractHologresOutputFormat(HologresConnectionParam param, AbstractHologresWriter<T> hologresIOClient) {
        this.hologresIOClient = hologresIOClient;
        this.ignoreDelete = param.get(HologresConfigs.IGNORE_DELETE);
    }

    /**
     * Returns the size the writer reported for the record, and that size is added to the byte
     * counter.
     */
    public abstract long writeData(T record) throws IOException;

    @Override
    public void configure(Configuration parameters) {}

    @Override
    public void open(int taskNumber, int numTasks) throws IOException {
        hologresIOClient.open(getRuntimeContext());
        // The counter is created after the writer opens, so calling writeRecord before open fails
        // because the counter is still null.
        writtenBytes = getRuntimeContext().getMetricGroup().counter("hologresWrittenBytes");
    }

    @Override
    public void writeRecord(T record) throws IOException {
        writtenBytes.inc(writeData(record));
    }

    @Override
    public void flush() throws IOException {
        hologresIOClient.flush();
    }

    @Override
    public void close() throws IOException {
        hologresIOClient.close();
    }
}
