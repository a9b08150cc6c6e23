/*
 * Writes SinkRecords for schema-evolving sinks, sending each record by its row kind to the
 * writer's add or delete path. It flushes the writer whenever a record carries a schema id
 * different from the previous one.
 */
package com.alibaba.ververica.connectors.hologres.sink;

import com.alibaba.ververica.connectors.hologres.api.AbstractHologresWriter;
import com.alibaba.ververica.connectors.hologres.config.HologresConnectionParam;

import java.io.IOException;

import org.apache.flink.table.data.SinkRecord;
import org.apache.flink.types.RowKind;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Output format that takes records and puts them to hologres. */
public class HologresEvolutionTableOutputFormat
        extends AbstractHologresOutputFormat<SinkRecord> {

    private static final transient Logger LOG =
            LoggerFactory.getLogger(HologresEvolutionTableOutputFormat.class);
    /**
     * Holds the schema id of the last record. It starts at 0, so a first record with a nonzero id
     * also triggers a flush.
     */
    private int currentSchemaId = 0;

    public HologresEvolutionTableOutputFormat(
            HologresConnectionParam param, AbstractHologresWriter<SinkRecord> hologresIOClient) {
        super(param, hologresIOClient);
    }

    @Override
    public long writeData(SinkRecord sinkRecord) throws IOException {
        RowKind kind = sinkRecord.getRow().getRowKind();

        // The flush runs before the new record is written, so rows buffered under the old schema
        // go out first. For example, ids 3, 3, 4 flush once, just before the third record.
        if (currentSchemaId != sinkRecord.getSchemaId()) {
            currentSchemaId = sinkRecord.getSchemaId();
            // schema changed, need to flush data
            hologresIOClient.flush();
        }
        long writtenBytes = 0;
        if (kind.equals(RowKind.INSERT) || kind.equals(RowKind.UPDATE_AFTER)) {
            writtenBytes = hologresIOClient.writeAddRecord(sinkRecord);
        } else if ((kind.equals(RowKind.DELETE) || kind.equals(RowKind.UPDATE_BEFORE))
                && !ignoreDelete) {
            writtenBytes = hologresIOClient.writeDeleteRecord(sinkRecord);
        } else {
            LOG.debug("Ignore sinkRecord {}.", sinkRecord);
        }
        // Holds the byte count reported by the writer, or 0 for a skipped record.
        return writtenBytes;
    }
}
