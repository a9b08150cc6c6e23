package com.alibaba.hologres.client.model;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the Hologres client's table schema; the partition column is null unless it is a parent table. */
public record TableSchema(String getTableName, List<Column> columns, String[] getPrimaryKeys, String getPartitionInfo) implements Serializable {
	public int getColumnIndex(String name) {
		return columns.stream().map(Column::getName).toList().indexOf(name);
	}

	public Column getColumn(int index) {
		return columns.get(index);
	}

	public boolean isPartitionParentTable() {
		return getPartitionInfo != null;
	}
}
