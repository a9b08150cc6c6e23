/*
 * Buffers converted records in two maps keyed by primary-key values, one for upserts and one for
 * deletes. flush writes them out in a fixed order: missing partition children, then one batched
 * DELETE, then one batched upsert. A flush runs when the buffers reach batchSize, on close, and
 * whenever the output format asks for one. open must come before any write, since it creates the
 * buffers and the connection. Subclasses change the endpoint and how the upsert batch is sent.
 */
package com.alibaba.ververica.connectors.hologres.jdbc;

import com.alibaba.ververica.connectors.hologres.api.*;
import com.alibaba.ververica.connectors.hologres.api.table.HologresSinkRecordConverter;
import com.alibaba.ververica.connectors.hologres.config.HologresConnectionParam;
import com.alibaba.ververica.connectors.hologres.utils.JDBCUtils;

import java.io.IOException;
import java.sql.*;
import java.util.*;
import java.util.stream.*;

import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.data.*;

import static com.alibaba.ververica.connectors.hologres.config.HologresConfigs.*;

/** Writes records over JDBC, buffered by primary key (the last write wins). */
public class HologresJDBCWriter<T> extends AbstractHologresWriter<T> {
	/** The DDL of the child table parent_value, the value quoted on the server. */
	private static final String CREATE_PARTITION = "SELECT format('CREATE TABLE IF NOT EXISTS %s.%I PARTITION OF %s FOR VALUES IN (%L)',"
			+ " relnamespace::regnamespace, relname || '_' || v, oid::regclass, v) FROM pg_class, text(?) v WHERE oid = ?::regclass";

	private final HologresRecordConverter<T, Map<String, Object>> converter;
	private final List<String> targetColumns;
	protected final String table;
	protected final String[] keys;
	private final String partitionColumn;
	protected transient Connection connection;
	private transient Map<Object, Map<String, Object>> upserts;
	private transient Map<Object, Map<String, Object>> deletes;
	private transient Set<Object> partitions;

	public HologresJDBCWriter(HologresConnectionParam param, TableSchema tableSchema, HologresRecordConverter<T, Map<String, Object>> converter,
			HologresTableSchema hologresTableSchema, Integer[] targetColumnIndexs) {
		super(param, tableSchema.getFieldNames());
		this.converter = converter;
		// Target columns are taken by Flink field name, so indexes [0, 1] over id, name, ... give
		// [id, name]; they match JDBC record keys only where the Flink and Hologres names agree.
		this.targetColumns = targetColumnIndexs.length == 0 ? null : Stream.of(targetColumnIndexs).map(i -> tableSchema.getFieldNames()[i]).toList();
		this.table = param.getTable();
		this.keys = hologresTableSchema.get().getPrimaryKeys();
		this.partitionColumn = param.get(CREATE_MISSING_PARTITION_TABLE) ? hologresTableSchema.getPartitionColumnName() : null;
	}

	public static AbstractHologresWriter<RowData> createRowDataWriter(HologresConnectionParam param,
			TableSchema tableSchema, HologresTableSchema hologresTableSchema, Integer[] targetColumnIndexs) {
		return new HologresJDBCWriter<>(param, tableSchema, createRowDataConverter(param, tableSchema), hologresTableSchema, targetColumnIndexs);
	}

	public static AbstractHologresWriter<SinkRecord> createSinkRecordWriter(HologresConnectionParam param, TableSchema tableSchema) {
		return new HologresJDBCWriter<>(param, tableSchema, new HologresSinkRecordConverter<>(param, tableSchema),
				HologresTableSchema.get(param), new Integer[0]);
	}

	protected static HologresRecordConverter<RowData, Map<String, Object>> createRowDataConverter(
			HologresConnectionParam param, TableSchema tableSchema) {
		return new HologresSinkRecordConverter<Map<String, Object>>(param, tableSchema).getRecordConverterBySchemaSpec(
				new SchemaSpec(tableSchema.getTableColumns().stream().map(c -> new ColumnSpec(c.getName(), c.getType())).toList()));
	}

	protected String endpoint(RuntimeContext runtimeContext) {
		return param.getEndpoint();
	}

	@Override
	public void open(RuntimeContext runtimeContext) throws IOException {
		converter.open(runtimeContext);
		upserts = new LinkedHashMap<>();
		deletes = new LinkedHashMap<>();
		partitions = new HashSet<>();
		try {
			connection = JDBCUtils.createConnection(param, endpoint(runtimeContext));
			// a TIMESTAMP into timestamptz is taken in the session's time zone, by default the JVM's
			if (!param.isTimestampConvertingLegacy()) {
				// With legacy conversion off, a TIMESTAMP of 08:30 is stored as 08:30 UTC rather
				// than in the JVM's zone.
				connection.createStatement().execute("SET TIME ZONE 'UTC'");
			}
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	@Override
	public long writeAddRecord(T record) throws IOException {
		Map<String, Object> jdbcRecord = converter.convertFrom(record);
		if (targetColumns != null) {
			// For partial insert, a record {id, name, price} with targets [id, name] keeps only id
			// and name, so the upsert leaves the stored price as it is.
			jdbcRecord.keySet().retainAll(targetColumns);
		}
		Object key = key(jdbcRecord);
		// A key is pending in at most one of the two maps, so running deletes before upserts in
		// flush gives the same result as arrival order; put keeps a repeated key in its first
		// position.
		deletes.remove(key);
		upserts.put(key, jdbcRecord);
		return buffered(jdbcRecord);
	}

	@Override
	public long writeDeleteRecord(T record) throws IOException {
		Map<String, Object> jdbcRecord = converter.convertToPrimaryKey(record);
		Object key = key(jdbcRecord);
		upserts.remove(key);
		deletes.put(key, jdbcRecord);
		return buffered(jdbcRecord);
	}

	/**
	 * Key lists compare element by element, so two records with id 2 share one slot and the later
	 * one replaces the earlier.
	 */
	private Object key(Map<String, Object> record) {
		// without a primary key every record is appended
		return keys.length == 0 ? new Object() : Stream.of(keys).map(record::get).toList();
	}

	private long buffered(Map<String, Object> record) throws IOException {
		// Both maps count toward the limit: with batchSize 2, upserts for ids 2 and 3 trigger a
		// flush, but two upserts for id 2 remain one entry and do not.
		if (upserts.size() + deletes.size() >= param.get(BATCH_SIZE)) {
			flush();
		}
		// The reported size is the record's text length, not its wire size: {id=1, name=a} counts
		// 14.
		return record.toString().length();
	}

	@Override
	public void flush() throws IOException {
		try {
			// filter(partitions::add) lets each value new to this task through once and remembers
			// it; the set is never cleared, so each child is created at most once per task, and IF
			// NOT EXISTS covers children made elsewhere.
			for (Object value : partitionColumn == null ? new Object[0] : upserts.values().stream().map(r -> r.get(partitionColumn)).filter(partitions::add).toArray()) {
				PreparedStatement ps = connection.prepareStatement(CREATE_PARTITION);
				ps.setString(1, value.toString());
				ps.setString(2, table);
				ResultSet rs = ps.executeQuery();
				rs.next();
				// Runs the DDL the server formatted, for example CREATE TABLE IF NOT EXISTS
				// public.t_1 PARTITION OF t FOR VALUES IN ('1') for value 1 when t is in schema
				// public.
				connection.createStatement().execute(rs.getString(1));
			}
			if (!deletes.isEmpty()) {
				// Keys [id, ds] give DELETE FROM t WHERE "id" = ? AND "ds" = ?; the table name
				// goes in unquoted, exactly as configured.
				executeBatch("DELETE FROM " + table + " WHERE " + Stream.of(keys).map(k -> quote(List.of(k)) + " = ?").collect(Collectors.joining(" AND ")),
						List.of(keys), deletes.values());
			}
			// one column set a flush: the table's, the target ones or the newest schema's
			if (!upserts.isEmpty()) {
				// Columns come from the first buffered record, in its insertion order; a later
				// record that lacks one of them sends NULL in that place.
				write(List.copyOf(upserts.values().iterator().next().keySet()), upserts.values());
			}
			// The buffers are cleared only after every statement has succeeded; on an SQLException
			// they stay, so the next flush resends the same batch.
			upserts.clear();
			deletes.clear();
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	protected void write(List<String> columns, Collection<Map<String, Object>> records) throws SQLException, IOException {
		executeBatch(upsertSql(columns, "VALUES (" + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")"), columns, records);
	}

	private void executeBatch(String sql, List<String> columns, Collection<Map<String, Object>> records) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (Map<String, Object> record : records) {
				for (int i = 0; i < columns.size(); i++) {
					// Types.OTHER sends the text without a declared type, so PostgreSQL takes the
					// type from the target column; a null value is sent as SQL NULL.
					ps.setObject(i + 1, toText(record.get(columns.get(i))), Types.OTHER);
				}
				ps.addBatch();
			}
			ps.executeBatch();
		}
	}

	protected String upsertSql(List<String> columns, String source) {
		// Keys [id] with columns [id, name] give INSERT INTO t ("id", "name") ... ON CONFLICT
		// ("id") DO UPDATE SET ("id", "name") = ROW(EXCLUDED."id", EXCLUDED."name"); a table
		// without keys gets a plain INSERT.
		return "INSERT INTO " + table + " (" + quote(columns) + ") " + source + (keys.length == 0 ? "" : " ON CONFLICT (" + quote(List.of(keys))
				+ ") DO UPDATE SET (" + quote(columns) + ") = ROW(" + columns.stream().map(c -> "EXCLUDED." + quote(List.of(c))).collect(Collectors.joining(", ")) + ")");
	}

	protected static String quote(List<String> names) {
		// Doubles any embedded quotes and wraps each name, so a"b becomes "a""b".
		return names.stream().map(n -> '"' + n.replace("\"", "\"\"") + '"').collect(Collectors.joining(", "));
	}

	/** The value as PostgreSQL's text, which the server casts to the column's type. */
	protected static String toText(Object value) {
		if (value instanceof byte[] bytes) {
			// Uses the bytea hex form: bytes 1 and 255 give \x01ff.
			return "\\x" + HexFormat.of().formatHex(bytes);
		} else if (value instanceof Object[] array) {
			// Builds an array literal with each element quoted, backslashes and quotes escaped,
			// and nulls left unquoted, so x,y followed by null gives {"x,y",NULL}.
			return Stream.of(array).map(e -> e == null ? "NULL" : '"' + toText(e).replace("\\", "\\\\").replace("\"", "\\\"") + '"')
					.collect(Collectors.joining(",", "{", "}"));
		}
		return value == null ? null : value.toString();
	}

	@Override
	public void close() throws IOException {
		if (connection != null) {
			// Sends whatever is still buffered before closing; this is skipped when open never got
			// a connection.
			flush();
			try {
				connection.close();
			} catch (SQLException e) {
				throw new IOException(e);
			}
		}
	}
}
