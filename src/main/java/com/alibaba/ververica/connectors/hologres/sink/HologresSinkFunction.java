/*
 * Builds the row sink by wrapping the given writer in a Hologres output format, which the parent
 * flushes at every checkpoint.
 */
package com.alibaba.ververica.connectors.hologres.sink;

import com.alibaba.ververica.connectors.common.sink.OutputFormatSinkFunction;
import com.alibaba.ververica.connectors.hologres.api.AbstractHologresWriter;
import com.alibaba.ververica.connectors.hologres.config.HologresConnectionParam;

import org.apache.flink.table.data.RowData;

/** Flink sink function that writes rows to Hologres. */
public class HologresSinkFunction extends OutputFormatSinkFunction<RowData> {

    public HologresSinkFunction(HologresConnectionParam connectionParam, AbstractHologresWriter<RowData> hologresIOClient) {
        // The parent's snapshot casts this format to Flushable.
        super(new HologresTableOutputFormat(connectionParam, hologresIOClient));
    }
}
