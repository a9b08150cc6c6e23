package com.alibaba.ververica.connectors.hologres.api;

import com.alibaba.hologres.client.model.*;
import com.alibaba.ververica.connectors.hologres.config.*;
import com.alibaba.ververica.connectors.hologres.utils.JDBCUtils;

import java.io.Serializable;
import java.sql.*;
import java.util.*;

/** The Hologres table's columns, primary keys and partition column (null when not a parent table). */
public class HologresTableSchema implements Serializable {
	private final TableSchema schema;

	private HologresTableSchema(TableSchema schema) {
		this.schema = schema;
	}

	public static HologresTableSchema get(HologresConnectionParam param) {
		JDBCOptions options = param.getJdbcOptions();
		String[] names = options.getTable().split("\\.");
		String schemaName = names.length > 1 ? names[0] : "public";
		String tableName = names[names.length - 1];
		try (Connection conn = JDBCUtils.createConnection(options, options.getEndpoint())) {
			List<Column> columns = new ArrayList<>();
			for (ResultSet rs = conn.getMetaData().getColumns(null, schemaName, tableName, null); rs.next(); ) {
				columns.add(new Column(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), rs.getString("TYPE_NAME")));
			}
			List<String> keys = new ArrayList<>();
			for (ResultSet rs = conn.getMetaData().getPrimaryKeys(null, schemaName, tableName); rs.next(); ) {
				keys.add(rs.getString("COLUMN_NAME"));
			}
			PreparedStatement ps = conn.prepareStatement("SELECT a.attname FROM pg_partitioned_table p JOIN pg_attribute a"
					+ " ON a.attrelid = p.partrelid AND a.attnum = p.partattrs[0] WHERE p.partrelid = ?::regclass");
			ps.setString(1, options.getTable());
			ResultSet rs = ps.executeQuery();
			String partitionColumn = rs.next() ? rs.getString(1) : null;
			return new HologresTableSchema(new TableSchema(options.getTable(), columns, keys.toArray(new String[0]), partitionColumn));
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public TableSchema get() {
		return schema;
	}

	public String getPartitionColumnName() {
		return schema.getPartitionInfo();
	}
}
