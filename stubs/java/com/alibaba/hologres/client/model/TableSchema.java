package com.alibaba.hologres.client.model;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the Hologres client's table schema: columns, primary keys, partition column or null. */
public class TableSchema implements Serializable {
	private final String tableName;
	private final List<Column> columns;
	private final String[] primaryKeys;
	private final String partitionInfo;

	public TableSchema(String tableName, List<Column> columns, String[] primaryKeys, String partitionInfo) {
		this.tableName = tableName;
		this.columns = columns;
		this.primaryKeys = primaryKeys;
		this.partitionInfo = partitionInfo;
	}

	public String getTableName() {
		return tableName;
	}

	public Integer getColumnIndex(String name) {
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).getName().equals(name)) {
				return i;
			}
		}
		return null;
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
