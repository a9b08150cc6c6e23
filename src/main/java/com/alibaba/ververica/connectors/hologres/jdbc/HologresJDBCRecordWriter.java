/*
 * Fills a map from column name to value for each record, using the table schema read from the
 * catalog when the writer is built.
 */
package com.alibaba.ververica.connectors.hologres.jdbc;

import com.alibaba.hologres.client.model.TableSchema;
import com.alibaba.ververica.connectors.hologres.api.HologresTableSchema;
import com.alibaba.ververica.connectors.hologres.api.table.RowDataWriter;
import com.alibaba.ververica.connectors.hologres.config.HologresConnectionParam;

import java.util.*;

/** Builds the JDBC record: column names, in order, to values. */
public class HologresJDBCRecordWriter implements RowDataWriter<Map<String, Object>> {
	private final TableSchema schema;
	/**
	 * Holds the map newRecord last returned; setField writes into it, so fields can only be set
	 * after newRecord.
	 */
	private transient Map<String, Object> record;

	public HologresJDBCRecordWriter(HologresConnectionParam param) {
		this.schema = HologresTableSchema.get(param).get();
	}

	@Override
	public Map<String, Object> newRecord() {
		// Insertion order is kept, and the JDBC writer uses it as the column order of its
		// statements.
		return record = new LinkedHashMap<>();
	}

	@Override
	public void setField(int columnIndex, Object value) {
		record.put(schema.getColumn(columnIndex).getName(), value);
	}

	@Override
	public String[] getPrimaryKeys() {
		return schema.getPrimaryKeys();
	}
}
