/*
 * Sink function for schema-evolving writes. It wraps the given SinkRecord writer in a
 * HologresEvolutionTableOutputFormat and hands that to the generic output-format sink. It keeps
 * its own reference to the same writer so tests can reach it through getHologresIOClient.
 */
package com.alibaba.ververica.connectors.hologres.sink;

import com.alibaba.ververica.connectors.common.sink.OutputFormatSinkFunction;
import com.alibaba.ververica.connectors.hologres.api.AbstractHologresIOClient;
import com.alibaba.ververica.connectors.hologres.api.AbstractHologresWriter;
import com.alibaba.ververica.connectors.hologres.config.HologresConnectionParam;

import org.apache.flink.annotation.VisibleForTesting;
import org.apache.flink.table.data.SinkRecord;

/**
 * Flink sink function, Using {@link AbstractHologresWriter} to write the data to Hologres in
 * insert/delete/upsert mode.
 */
public class HologresEvolutionSinkFunction extends OutputFormatSinkFunction<SinkRecord> {

    private static final long serialVersionUID = 1L;
    /**
     * The same writer instance is passed to the output format, so this reference sees the writer
     * the format writes with.
     */
    private AbstractHologresWriter<SinkRecord> hologresIOClient;

    public HologresEvolutionSinkFunction(
            HologresConnectionParam connectionParam,
            AbstractHologresWriter<SinkRecord> hologresIOClient) {
        super(new HologresEvolutionTableOutputFormat(connectionParam, hologresIOClient));
        this.hologresIOClient = hologresIOClient;
    }

    @VisibleForTesting
    public AbstractHologresIOClient getHologresIOClient() {
        return this.hologresIOClient;
    }
}
