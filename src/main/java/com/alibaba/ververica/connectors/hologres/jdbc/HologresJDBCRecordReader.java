/*
 * Reads one field of a JDBC record map by looking up the Flink field name at the given position.
 */
package com.alibaba.ververica.connectors.hologres.jdbc;

import com.alibaba.ververica.connectors.hologres.api.HologresTableSchema;
import com.alibaba.ververica.connectors.hologres.api.table.RowDataReader;
import com.alibaba.ververica.connectors.hologres.config.HologresConnectionParam;

import java.util.Map;

/** Reads a JDBC record's fields by the row's field names. */
public record HologresJDBCRecordReader(String[] fieldNames) implements RowDataReader<Map<String, Object>> {

	public HologresJDBCRecordReader(HologresConnectionParam param, String[] fieldNames, HologresTableSchema schema) {
		// The connection parameters and the table schema are not kept.
		this(fieldNames);
	}

	@Override
	public Object getField(Map<String, Object> record, int position) {
		// A name absent from the map reads as null.
		return record.get(fieldNames[position]);
	}
}
