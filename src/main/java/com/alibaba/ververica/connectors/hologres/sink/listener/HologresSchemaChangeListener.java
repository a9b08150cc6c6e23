/*
 * On a schema change, opens a connection and issues ALTER TABLE ... ADD COLUMN IF NOT EXISTS for
 * every column of the new schema, after normalizing its type and renaming that type into
 * PostgreSQL syntax.
 */
package com.alibaba.ververica.connectors.hologres.sink.listener;

import com.alibaba.ververica.connectors.hologres.config.JDBCOptions;
import com.alibaba.ververica.connectors.hologres.utils.JDBCUtils;

import java.sql.*;
import java.util.List;

import org.apache.flink.table.connector.sink.evolution.SchemaChangeListener;
import org.apache.flink.table.data.*;
import org.apache.flink.table.types.inference.TypeNormalization;
import org.apache.flink.table.types.logical.LogicalType;

/** Adds a new schema's columns that the Hologres table lacks, types normalized first. */
public record HologresSchemaChangeListener(JDBCOptions options, List<TypeNormalization> typeNormalizations) implements SchemaChangeListener {
	@Override
	public void onSchemaChange(SchemaSpec newSchema) {
		try (Connection conn = JDBCUtils.createConnection(options, options.getEndpoint())) {
			for (ColumnSpec column : newSchema.getColumns()) {
				LogicalType type = column.getDataType().getLogicalType();
				for (TypeNormalization normalization : typeNormalizations) {
					// Normalizations are applied in list order, each receiving the previous one's
					// result.
					type = normalization.normalize(type);
				}
				// Flink's SQL type name, renamed where PostgreSQL differs
				String hologresType = type.copy(true).asSerializableString().replace("TINYINT", "SMALLINT")
						.replace("FLOAT", "REAL").replace("DOUBLE", "DOUBLE PRECISION").replace("VARCHAR(2147483647)", "TEXT")
						.replace("LOCAL TIME ZONE", "TIME ZONE").replaceAll("(VAR)?BINARY\\(\\d+\\)", "BYTEA").replaceAll("ARRAY<(.*)>", "$1[]");
				// copy(true) drops NOT NULL, so FLOAT normalized to DOUBLE becomes DOUBLE
				// PRECISION and ARRAY<VARCHAR(2147483647)> becomes TEXT[]; columns already present
				// are skipped even if their types differ, and the table name goes in unquoted.
				conn.createStatement().execute(String.format("ALTER TABLE %s ADD COLUMN IF NOT EXISTS \"%s\" %s",
						options.getTable(), column.getName().replace("\"", "\"\""), hologresType));
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
