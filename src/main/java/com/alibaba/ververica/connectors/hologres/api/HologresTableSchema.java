package com.alibaba.ververica.connectors.hologres.api;

import com.alibaba.hologres.client.model.Column;
import com.alibaba.hologres.client.model.TableSchema;
import com.alibaba.ververica.connectors.hologres.config.HologresConnectionParam;
import com.alibaba.ververica.connectors.hologres.config.JDBCOptions;
import com.alibaba.ververica.connectors.hologres.utils.JDBCUtils;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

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
			DatabaseMetaData metaData = conn.getMetaData();
			List<Column> columns = new ArrayList<>();
			try (ResultSet rs = metaData.getColumns(null, schemaName, tableName, null)) {
				while (rs.next()) {
					columns.add(new Column(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), rs.getString("TYPE_NAME")));
				}
			}
			List<String> keys = new ArrayList<>();
			try (ResultSet rs = metaData.getPrimaryKeys(null, schemaName, tableName)) {
				while (rs.next()) {
					keys.add(rs.getString("COLUMN_NAME"));
				}
			}
			String partitionColumn = null;
			try (PreparedStatement ps = conn.prepareStatement("SELECT a.attname FROM pg_partitioned_table p JOIN pg_attribute a"
					+ " ON a.attrelid = p.partrelid AND a.attnum = p.partattrs[0] WHERE p.partrelid = ?::regclass")) {
				ps.setString(1, options.getTable());
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					partitionColumn = rs.getString(1);
				}
			}
			return new HologresTableSchema(new TableSchema(options.getTable(), columns, keys.toArray(new String[0]), partitionColumn));
		} catch (SQLException e) {
			throw new RuntimeException("Failed to read the schema of hologres table " + options.getTable(), e);
		}
	}

	public TableSchema get() {
		return schema;
	}

	public String getPartitionColumnName() {
		return schema.getPartitionInfo();
	}
}
