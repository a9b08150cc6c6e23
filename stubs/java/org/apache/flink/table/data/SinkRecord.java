package org.apache.flink.table.data;

import org.apache.flink.table.catalog.ObjectPath;

/** Stand-in for the engine's record: a row of a schema id. */
public class SinkRecord {
	private final ObjectPath tablePath;
	private final int schemaId;
	private final RowData row;

	public SinkRecord(ObjectPath tablePath, int schemaId, RowData row) {
		this.tablePath = tablePath;
		this.schemaId = schemaId;
		this.row = row;
	}

	public ObjectPath getTablePath() {
		return tablePath;
	}

	public int getSchemaId() {
		return schemaId;
	}

	public RowData getRow() {
		return row;
	}
}
