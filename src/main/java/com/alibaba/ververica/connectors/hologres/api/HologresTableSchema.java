/*
 * Looks up a table's live columns in the PostgreSQL catalog over a short-lived JDBC connection. It
 * wraps them, with the primary keys and the partition column, in the Hologres client's
 * TableSchema. The JDBC record writer and the writer factories call get while they are being
 * built.
 */
package com.alibaba.ververica.connectors.hologres.api;

import com.alibaba.hologres.client.model.*;
import com.alibaba.ververica.connectors.hologres.config.HologresConnectionParam;
import com.alibaba.ververica.connectors.hologres.utils.JDBCUtils;

import java.io.Serializable;
import java.sql.*;
import java.util.*;

import org.postgresql.core.BaseConnection;

/** The Hologres table's columns, keys and partition column (or null), from its catalog. */
public record HologresTableSchema(TableSchema get) implements Serializable {
	/**
	 * The third value is true for a primary-key column and the fourth for the first partition key;
	 * both are SQL NULL when the table has no key or no partitioning, and getBoolean reads that
	 * NULL as false.
	 */
	private static final String COLUMNS = """
			SELECT attname, typname, attnum = ANY(indkey), attnum = partattrs[0] FROM pg_attribute JOIN pg_type t ON t.oid = atttypid
			LEFT JOIN pg_index ON indrelid = attrelid AND indisprimary LEFT JOIN pg_partitioned_table ON partrelid = attrelid
			WHERE attrelid = ?::regclass AND attnum > 0 AND NOT attisdropped ORDER BY attnum""";

	public static HologresTableSchema get(HologresConnectionParam param) {
		try (Connection conn = JDBCUtils.createConnection(param, param.getEndpoint())) {
			PreparedStatement ps = conn.prepareStatement(COLUMNS);
			ps.setString(1, param.getTable());
			List<Column> columns = new ArrayList<>();
			List<String> keys = new ArrayList<>();
			String partitionColumn = null;
			for (ResultSet rs = ps.executeQuery(); rs.next(); ) {
				columns.add(new Column(rs.getString(1), conn.unwrap(BaseConnection.class).getTypeInfo().getSQLType(rs.getString(2)), rs.getString(2)));
				if (rs.getBoolean(3)) {
					keys.add(rs.getString(1));
				}
				if (rs.getBoolean(4)) {
					partitionColumn = rs.getString(1);
				}
			}
			// Keys follow column order, not key order: PRIMARY KEY (b, a), with a declared before
			// b, gives [a, b].
			return new HologresTableSchema(new TableSchema(param.getTable(), columns, keys.toArray(new String[0]), partitionColumn));
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public String getPartitionColumnName() {
		return get.getPartitionInfo();
	}
}
