/*
 * Keeps the JDBC writer's buffering and flush order but sends each upsert batch as CSV through
 * COPY, and connects each subtask to one of several comma-separated endpoints. With a primary key
 * and bulkLoad off, the batch is copied into a session temporary table and upserted from there.
 * Otherwise it is copied straight into the table, so duplicate rows are kept.
 */
package com.alibaba.ververica.connectors.hologres.jdbc.copy;

import com.alibaba.ververica.connectors.hologres.api.*;
import com.alibaba.ververica.connectors.hologres.config.HologresConnectionParam;
import com.alibaba.ververica.connectors.hologres.jdbc.HologresJDBCWriter;

import java.io.*;
import java.sql.SQLException;
import java.util.*;
import java.util.stream.Collectors;

import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.data.RowData;
import org.postgresql.PGConnection;

/** Sends batches by COPY; with a key and no bulkLoad into a temporary table to upsert from. */
public class HologresJDBCCopyWriter<T> extends HologresJDBCWriter<T> {
	private final int frontendOffset;

	public HologresJDBCCopyWriter(HologresConnectionParam param, TableSchema tableSchema, HologresRecordConverter<T, Map<String, Object>> converter,
			HologresTableSchema hologresTableSchema, Integer[] targetColumnIndexs, int frontendOffset) {
		super(param, tableSchema, converter, hologresTableSchema, targetColumnIndexs);
		this.frontendOffset = frontendOffset;
	}

	public static AbstractHologresWriter<RowData> createRowDataWriter(HologresConnectionParam param, TableSchema tableSchema,
			HologresTableSchema hologresTableSchema, Integer[] targetColumnIndexs, int numFrontends, int frontendOffset) {
		return new HologresJDBCCopyWriter<>(param, tableSchema, createRowDataConverter(param, tableSchema), hologresTableSchema,
				targetColumnIndexs, frontendOffset);
	}

	/** Subtask k connects to frontend (frontendOffset + k) % numFrontends. */
	@Override
	protected String endpoint(RuntimeContext runtimeContext) {
		String[] frontends = param.getEndpoint().split(",");
		// With endpoints h1,h2 and offset 1, subtask 0 uses h2 and subtask 1 uses h1.
		return frontends[(frontendOffset + runtimeContext.getTaskInfo().getIndexOfThisSubtask()) % frontends.length];
	}

	@Override
	protected void write(List<String> columns, Collection<Map<String, Object>> records) throws SQLException, IOException {
		boolean upsert = keys.length > 0 && !param.isBulkLoad();
		if (upsert) {
			// Rebuilt on every flush with only this batch's columns and their types copied from
			// the target, so it starts empty and has no keys.
			connection.createStatement().execute("DROP TABLE IF EXISTS pg_temp.holo_copy; CREATE TEMP TABLE holo_copy AS SELECT "
					+ quote(columns) + " FROM " + table + " WITH NO DATA");
		}
		// Each value is double-quoted with inner quotes doubled; null becomes an empty unquoted
		// field, which CSV COPY reads as NULL, while an empty string arrives as "" and stays
		// empty.
		String csv = records.stream().map(r -> columns.stream().map(c -> toText(r.get(c)))
				.map(v -> v == null ? "" : '"' + v.replace("\"", "\"\"") + '"').collect(Collectors.joining(",")) + "\n")
				.collect(Collectors.joining());
		connection.unwrap(PGConnection.class).getCopyAPI().copyIn("COPY " + (upsert ? "holo_copy" : table)
				+ " (" + quote(columns) + ") FROM STDIN (FORMAT csv)", new StringReader(csv));
		if (upsert) {
			// ON CONFLICT merges the staged rows into the table using the same upsert as the JDBC
			// writer.
			connection.createStatement().execute(upsertSql(columns, "SELECT " + quote(columns) + " FROM holo_copy"));
		}
	}
}
