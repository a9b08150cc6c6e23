package org.apache.flink.table.data;

import java.io.Serializable;

import org.apache.flink.table.types.DataType;

/** Stand-in for the engine's column of a schema version. */
public class ColumnSpec implements Serializable {
	private final String name;
	private final DataType dataType;

	public ColumnSpec(String name, DataType dataType) {
		this.name = name;
		this.dataType = dataType;
	}

	public String getName() {
		return name;
	}

	public DataType getDataType() {
		return dataType;
	}
}
