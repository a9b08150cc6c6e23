package com.alibaba.ververica.connectors.hologres.api;

import com.alibaba.hologres.client.model.*;
import com.alibaba.ververica.connectors.hologres.config.HologresConnectionParam;
import com.alibaba.ververica.connectors.hologres.utils.JDBCUtils;

import java.io.Serializable;
import java.sql.*;
import java.util.*;

/** The Hologres table's columns and primary keys, read from the server's catalog, and its partition column or null. */
public class HologresTableSchema implements Serializable {
	private final TableSchema schema;

	private HologresTableSchema(TableSchema schema) {
		this.schema = schema;
	}

	public static HologresTableSchema get(HologresConnectionParam param) {
		String[] names = param.getTable().split("\\.");
		String schemaName = names.length > 1 ? names[0] : "public";
		try (Connection conn = JDBCUtils.createConnection(param, param.getEndpoint())) {
			List<Column> columns = new ArrayList<>();
			for (ResultSet rs = conn.getMetaData().getColumns(null, schemaName, names[names.length - 1], null); rs.next(); ) {
				columns.add(new Column(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), rs.getString("TYPE_NAME")));
			}
			List<String> keys = new ArrayList<>();
			for (ResultSet rs = conn.getMetaData().getPrimaryKeys(null, schemaName, names[names.length - 1]); rs.next(); ) {
				keys.add(rs.getString("COLUMN_NAME"));
			}
			PreparedStatement ps = conn.prepareStatement("SELECT attname FROM pg_partitioned_table JOIN pg_attribute"
					+ " ON attrelid = partrelid AND attnum = partattrs[0] WHERE partrelid = ?::regclass");
			ps.setString(1, param.getTable());
			ResultSet rs = ps.executeQuery();
			return new HologresTableSchema(new TableSchema(param.getTable(), columns, keys.toArray(new String[0]), rs.next() ? rs.getString(1) : null));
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
