package org.apache.flink.table.data;

import java.io.Serializable;

import org.apache.flink.table.types.DataType;

/** Stand-in for the engine's column of a schema version. */
public record ColumnSpec(String name, DataType dataType) implements Serializable {
	public String getName() {
		return name;
	}

	public DataType getDataType() {
		return dataType;
	}
}
