package com.alibaba.ververica.connectors.hologres;

import com.alibaba.ververica.connectors.hologres.example.SchemaEvolutionExample;
import com.alibaba.ververica.connectors.hologres.sink.HologresDynamicTableSink;

import java.sql.*;
import java.util.Map;

import org.apache.flink.api.common.typeinfo.Types;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.api.*;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;
import org.apache.flink.table.connector.ChangelogMode;
import org.apache.flink.table.data.*;
import org.apache.flink.types.*;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import static org.junit.Assert.*;

/** The sink's jobs through the factory, against the Hologres stand-in (stubs/hologres-standin.sh). */
public class HologresSinkTest {
	static final String ENDPOINT = "localhost:" + System.getenv().getOrDefault("HOLO_PORT", "5433");
	private final StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
	private final StreamTableEnvironment tEnv = StreamTableEnvironment.create(env);

	/** Runs statements on the stand-in; returns the first value of the last query. */
	static String pg(String... sql) throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:postgresql://" + ENDPOINT + "/holo", "holo", "holo")) {
			Statement statement = connection.createStatement();
			for (String q : sql) {
				statement.execute(q);
			}
			ResultSet rs = statement.getResultSet();
			return rs != null && rs.next() ? rs.getString(1) : null;
		}
	}

	/** Declares the Flink table of the connector over the Hologres table, then runs the inserts. */
	private void run(String table, String columns, String options, String... inserts) throws Exception {
		tEnv.executeSql("DROP TEMPORARY TABLE IF EXISTS " + table);
		tEnv.executeSql(String.format("CREATE TEMPORARY TABLE %s (%s) WITH ('connector' = 'hologres', 'dbname' = 'holo', 'tablename' = '%1$s',"
				+ " 'username' = 'holo', 'password' = 'holo', %s)", table, columns, options.contains("'endpoint'") ? options : options + "'endpoint' = '" + ENDPOINT + "'"));
		for (String insert : inserts) {
			tEnv.executeSql(insert).await();
		}
	}

	/** The sink as an engine creates it from its options. */
	private static HologresDynamicTableSink sink(String table, String option, String value) {
		return new HologresDynamicTableSink(table, TableSchema.builder().field("id", DataTypes.INT()).build(), Configuration.fromMap(
				Map.of("endpoint", ENDPOINT, "dbname", "holo", "tablename", table, "username", "holo", "password", "holo", option, value)),
				new Configuration());
	}

	private static void assertFails(String message, ThrowingRunnable runnable) {
		Throwable t = assertThrows(Throwable.class, runnable);
		while (!String.valueOf(t.getMessage()).contains(message)) {
			t = t.getCause();
		}
	}

	@Test
	public void testUpsertAndDelete() throws Exception {
		pg("DROP TABLE IF EXISTS items", "CREATE TABLE items (id int PRIMARY KEY, name text, price numeric(10,2), ts timestamptz, tags text[])");
		String columns = "id INT, name STRING, price DECIMAL(10, 2), ts TIMESTAMP, tags ARRAY<STRING>, PRIMARY KEY (id) NOT ENFORCED";
		run("items", columns, "'batchSize' = '2',", "INSERT INTO items VALUES (1, 'a', 1.25, TIMESTAMP '2024-01-01 08:30:00', ARRAY['x', 'y z'])",
				"INSERT INTO items (id, name) VALUES (2, 'b'), (3, 'c'), (2, 'b2')");
		assertEquals("1 a 1.25 2024-01-01 08:30:00 {x,\"y z\"}|2 b2|3 c",
				pg("SELECT string_agg(concat_ws(' ', id, name, price, ts AT TIME ZONE 'UTC', tags), '|' ORDER BY id) FROM items"));

		tEnv.createTemporaryView("deletes", tEnv.fromChangelogStream(
				env.fromData(Types.ROW(Types.INT), Row.ofKind(RowKind.DELETE, 1), Row.ofKind(RowKind.DELETE, 3)),
				Schema.newBuilder().column("f0", DataTypes.INT().notNull()).primaryKey("f0").build()));
		run("items", columns, "'ignoreDelete' = 'true',", "INSERT INTO items (id) SELECT f0 FROM deletes");
		assertEquals("3", pg("SELECT count(*) FROM items"));
		run("items", columns, "", "INSERT INTO items (id) SELECT f0 FROM deletes");
		assertEquals("2", pg("SELECT string_agg(id::text, ' ') FROM items"));
	}

	@Test
	public void testCopyMode() throws Exception {
		pg("DROP TABLE IF EXISTS items, logs, events", "CREATE TABLE items (id int PRIMARY KEY, name text, tags text[])",
				"CREATE TABLE logs (name text)", "CREATE TABLE events (id int, ds text) PARTITION BY LIST (ds)");
		String copy = "'sdkMode' = 'jdbc_copy', 'sink.parallelism' = '2',";
		run("items", "id INT, name STRING, tags ARRAY<STRING>, PRIMARY KEY (id) NOT ENFORCED",
				copy + "'endpoint' = '" + ENDPOINT + "," + ENDPOINT.replace("localhost", "127.0.0.1") + "'",
				"INSERT INTO items VALUES (1, 'a,\"b\"\\c', ARRAY['x,y', CAST(NULL AS STRING), '\"q\"']), (2, '', ARRAY['z'])",
				"INSERT INTO items (id) VALUES (2)");
		assertEquals("1 a,\"b\"\\c {\"x,y\",NULL,\"\\\"q\\\"\"}|2", pg("SELECT string_agg(concat_ws(' ', id, name, tags), '|' ORDER BY id) FROM items"));
		run("logs", "name STRING", copy + "'bulkLoad' = 'true',", "INSERT INTO logs VALUES ('a'), ('a')", "INSERT INTO logs VALUES ('a')");
		assertEquals("3", pg("SELECT count(*) FROM logs"));

		assertFails("copy mode does not support write parent table", () -> run("events", "id INT, ds STRING", copy, "INSERT INTO events VALUES (1, 'x')"));
		assertEquals(ChangelogMode.newBuilder().addContainedKind(RowKind.INSERT).addContainedKind(RowKind.UPDATE_AFTER).build(),
				sink("logs", "sdkMode", "jdbc_copy").getChangelogMode(ChangelogMode.all()));
	}

	@Test
	public void testPartialInsert() throws Exception {
		for (String mode : new String[] {"jdbc", "jdbc_copy"}) {
			pg("DROP TABLE IF EXISTS partial", "CREATE TABLE partial (id int PRIMARY KEY, a text, b text DEFAULT 'd')",
					"INSERT INTO partial VALUES (1, 'a0', 'b0'), (3, 'a0', 'b0')");
			String columns = "id INT, a STRING, b STRING, PRIMARY KEY (id) NOT ENFORCED";
			run("partial", columns, "'sdkMode' = '" + mode + "', 'enablePartialInsert' = 'true',", "INSERT INTO partial (id, a) VALUES (1, 'a1'), (2, 'a2')");
			run("partial", columns, "'sdkMode' = '" + mode + "',", "INSERT INTO partial (id, a) VALUES (3, 'a3')");
			assertEquals(mode, "1a1b0 2a2d 3a3", pg("SELECT string_agg(concat(id, a, b), ' ' ORDER BY id) FROM partial"));
		}
	}

	@Test
	public void testStaticPartition() throws Exception {
		pg("DROP TABLE IF EXISTS events, items", "CREATE TABLE events (id int, ds text, v text, PRIMARY KEY (id, ds)) PARTITION BY LIST (ds)",
				"CREATE TABLE events_old PARTITION OF events FOR VALUES IN ('2023''01')", "CREATE TABLE items (id int)");
		run("events", "id INT, ds STRING, v STRING, PRIMARY KEY (id, ds) NOT ENFORCED) PARTITIONED BY (ds", "",
				"INSERT INTO events PARTITION (ds = '20240101') VALUES (1, 'a'), (2, 'b')",
				"INSERT INTO events PARTITION (ds = '20240102') VALUES (1, 'c')", "INSERT INTO events PARTITION (ds = '2023''01') VALUES (1, 'd')");
		assertEquals("events_20240101 1a,events_20240101 2b,events_20240102 1c,events_old 1d",
				pg("SELECT string_agg(tableoid::regclass || ' ' || id || v, ',' ORDER BY tableoid::regclass::text, id) FROM events"));

		String columns = "id INT, ds STRING, v STRING) PARTITIONED BY (";
		assertFails("hologres table is [ds], flink DDL is [v]", () -> run("events", columns + "v", "", "INSERT INTO events PARTITION (v = 'x') VALUES (1, 'a')"));
		assertFails("items is not a partition parent table", () -> run("items", columns + "ds", "", "INSERT INTO items PARTITION (ds = 'x') VALUES (1, 'a')"));
		assertFails("only support one column", () -> run("events", columns + "ds, v", "", "INSERT INTO events PARTITION (ds = 'x', v = 'y') VALUES (1)"));
	}

	@Test
	public void testSchemaEvolutionExample() throws Exception {
		pg("DROP TABLE IF EXISTS scores", "CREATE TABLE scores (id int PRIMARY KEY, name text)");
		SchemaEvolutionExample.main(new String[] {ENDPOINT, "scores"});
		assertEquals("1 a1|4 d 4.5", pg("SELECT string_agg(concat_ws(' ', id, name, score), '|' ORDER BY id) FROM scores"));
	}

	@Test
	public void testSchemaChangeListener() throws Exception {
		SchemaSpec spec = new SchemaSpec(new ColumnSpec("id", DataTypes.INT()), new ColumnSpec("f", DataTypes.FLOAT()),
				new ColumnSpec("s", DataTypes.VARCHAR(9)), new ColumnSpec("t", DataTypes.ARRAY(DataTypes.TIMESTAMP_LTZ(3))));
		for (String normalize : new String[] {"true", "false"}) {
			pg("DROP TABLE IF EXISTS listened", "CREATE TABLE listened (id int, keep text)");
			sink("listened", "enableTypeNormalization", normalize).getSchemaChangeListener().get().onSchemaChange(spec);
			sink("listened", "enableTypeNormalization", normalize).getSchemaChangeListener().get().onSchemaChange(spec);
			assertEquals(normalize.equals("true") ? "integer text double precision text timestamp(3) with time zone[]"
					: "integer text real character varying(9) timestamp(3) with time zone[]", pg("SELECT string_agg(format_type(atttypid, atttypmod),"
					+ " ' ' ORDER BY attnum) FROM pg_attribute WHERE attrelid = 'listened'::regclass AND attnum > 0"));
		}
	}
}
