package org.apache.flink.table.data;

import org.apache.flink.table.catalog.ObjectPath;

/** Stand-in for the engine's record: a row of a schema id. */
public record SinkRecord(ObjectPath getTablePath, int getSchemaId, RowData getRow) {
}
