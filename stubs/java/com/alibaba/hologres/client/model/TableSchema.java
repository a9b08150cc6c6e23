package com.alibaba.hologres.client.model;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the Hologres client's table schema. */
public record TableSchema(String tableName, List<Column> columns, String[] primaryKeys, String partitionInfo) implements Serializable {
	public String getTableName() {
		return tableName;
	}

	public int getColumnIndex(String name) {
		return columns.stream().map(Column::getName).toList().indexOf(name);
	}

	public Column getColumn(int index) {
		return columns.get(index);
	}

	public String[] getPrimaryKeys() {
		return primaryKeys;
	}

	public String getPartitionInfo() {
		return partitionInfo;
	}

	public boolean isPartitionParentTable() {
		return partitionInfo != null;
	}
}
