/*
 * Writes RowData to Hologres by row kind. Inserts and update-afters go to the writer's add path;
 * deletes and update-befores go to the delete path unless ignoreDelete is set, in which case they
 * are logged and skipped. The returned value is the writer's byte count, or 0 for a skipped row.
 */
package com.alibaba.ververica.connectors.hologres.sink;

import com.alibaba.ververica.connectors.hologres.api.AbstractHologresWriter;
import com.alibaba.ververica.connectors.hologres.config.HologresConnectionParam;

import java.io.IOException;

import org.apache.flink.table.data.RowData;
import org.apache.flink.types.RowKind;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Output format that takes records and puts them to hologres. */
public class HologresTableOutputFormat extends AbstractHologresOutputFormat<RowData> {

    private static final transient Logger LOG =
            LoggerFactory.getLogger(HologresTableOutputFormat.class);

    public HologresTableOutputFormat(
            HologresConnectionParam param, AbstractHologresWriter<RowData> hologresIOClient) {
        super(param, hologresIOClient);
    }

    @Override
    public long writeData(RowData rowData) throws IOException {
        RowKind kind = rowData.getRowKind();
        long writtenBytes = 0;
        // UPDATE_AFTER is written like an insert, so the writer's add path carries both new rows
        // and updated rows.
        if (kind.equals(RowKind.INSERT) || kind.equals(RowKind.UPDATE_AFTER)) {
            writtenBytes = hologresIOClient.writeAddRecord(rowData);
        } else if ((kind.equals(RowKind.DELETE) || kind.equals(RowKind.UPDATE_BEFORE))
                && !ignoreDelete) {
            writtenBytes = hologresIOClient.writeDeleteRecord(rowData);
        } else {
            LOG.debug("Ignore rowdata {}.", rowData);
        }
        // Holds the bytes reported by the writer; it stays 0 when the row was ignored.
        return writtenBytes;
    }
}
