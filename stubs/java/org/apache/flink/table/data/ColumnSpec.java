package org.apache.flink.table.data;

import java.io.Serializable;

import org.apache.flink.table.types.DataType;

/** Stand-in for the engine's column of a schema version. */
public record ColumnSpec(String getName, DataType getDataType) implements Serializable {
}
