package org.apache.flink.table.data;

import java.io.Serializable;
import java.util.*;

import org.apache.flink.table.types.DataType;

/** Stand-in for the engine's schema version: columns in order. */
public record SchemaSpec(List<ColumnSpec> columns) implements Serializable {
	public SchemaSpec(ColumnSpec... columns) {
		this(Arrays.asList(columns));
	}

	public List<ColumnSpec> getColumns() {
		return columns;
	}

	public int getColumnCount() {
		return columns.size();
	}

	public List<String> getColumnNames() {
		return columns.stream().map(ColumnSpec::getName).toList();
	}

	public List<DataType> getColumnDataTypes() {
		return columns.stream().map(ColumnSpec::getDataType).toList();
	}
}
