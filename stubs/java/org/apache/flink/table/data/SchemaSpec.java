/*
 * Column names and types are listed in column order.
 */
package org.apache.flink.table.data;

import java.io.Serializable;
import java.util.*;

import org.apache.flink.table.types.DataType;

/** Stand-in for the engine's schema version: columns in order. */
public record SchemaSpec(List<ColumnSpec> getColumns) implements Serializable {
	public SchemaSpec(ColumnSpec... columns) {
		this(List.of(columns));
	}

	public int getColumnCount() {
		return getColumns.size();
	}

	public List<String> getColumnNames() {
		return getColumns.stream().map(ColumnSpec::getName).toList();
	}

	public List<DataType> getColumnDataTypes() {
		return getColumns.stream().map(ColumnSpec::getDataType).toList();
	}
}
