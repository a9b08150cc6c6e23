/*
 * Runs Flink SQL jobs through the hologres connector against a PostgreSQL server on
 * localhost:5433, then checks the stored rows with direct JDBC queries. Each test creates its
 * target tables with pg, declares a matching Flink table with run, and compares rows() output with
 * the expected text.
 */
package com.alibaba.ververica.connectors.hologres;

import com.alibaba.hologres.client.adapter.*;
import com.alibaba.ververica.connectors.hologres.example.SchemaEvolutionExample;

import java.nio.ByteBuffer;
import java.sql.*;

import org.apache.flink.api.common.typeinfo.Types;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.api.*;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;
import org.apache.flink.types.*;
import org.apache.flink.util.ExceptionUtils;
import org.junit.*;
import org.junit.function.ThrowingRunnable;

import static org.junit.Assert.*;

/** The sink's jobs through the factory, against the stand-in (stubs/hologres-standin.sh). */
public class HologresSinkTest {
	static final String ENDPOINT = "localhost:5433";
	static final String TABLE = "CREATE TABLE t (id int PRIMARY KEY, name text, price numeric(10,2), ts timestamptz, tags text[])";
	/**
	 * Matches TABLE column for column, with ts as a Flink TIMESTAMP written into timestamptz.
	 */
	static final String COLUMNS = "id INT, name STRING, price DECIMAL(10, 2), ts TIMESTAMP, tags ARRAY<STRING>, PRIMARY KEY (id) NOT ENFORCED";
	/**
	 * concat_ws skips nulls but keeps empty strings, so a row holding only id 2 and name b2 prints
	 * "2 b2"; ts prints as UTC wall time.
	 */
	static final String ROW = "concat_ws(' ', id, name, price, ts AT TIME ZONE 'UTC', tags)";
	private final StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
	private final StreamTableEnvironment tEnv = StreamTableEnvironment.create(env);

	@Before
	public void dropTables() throws Exception {
		pg("DROP TABLE IF EXISTS t, u CASCADE");
	}

	/** Runs statements on the stand-in; returns the last query's first value. */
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

	static String rows(String expression) throws Exception {
		// Rows are sorted by the expression itself and joined with '|'; an empty table gives null.
		return pg("SELECT string_agg(" + expression + ", '|' ORDER BY " + expression + ") FROM t");
	}

	/** Declares a Flink table over the Hologres table, then runs the inserts. */
	private void run(String table, String columns, String options, String... inserts) throws Exception {
		tEnv.executeSql("DROP TEMPORARY TABLE IF EXISTS " + table);
		// %1$s reuses the table name as 'tablename'; options are appended after the endpoint
		// entry, so they start with a comma.
		tEnv.executeSql(String.format("CREATE TEMPORARY TABLE %s (%s) WITH ('connector' = 'hologres', 'dbname' = 'holo', 'tablename' = '%1$s',"
				+ " 'username' = 'holo', 'password' = 'holo', 'endpoint' = '%s' %s)", table, columns, ENDPOINT, options));
		for (String insert : inserts) {
			// await blocks until the job ends, so its writers have closed and flushed before the
			// rows are checked.
			tEnv.executeSql(insert).await();
		}
	}

	private static void assertFails(String message, ThrowingRunnable runnable) {
		// Passes when any exception in the cause chain has a message containing the given text.
		assertTrue(message, ExceptionUtils.findThrowableWithMessage(assertThrows(Throwable.class, runnable), message).isPresent());
	}

	@Test
	public void testUpsertAndDelete() throws Exception {
		pg(TABLE);
		// batchSize 2 makes the writers flush mid-job, yet id 2's later name b2 must still replace
		// b.
		run("t", COLUMNS, ", 'batchSize' = '2'", "INSERT INTO t VALUES (1, 'a', 1.25, TIMESTAMP '2024-01-01 08:30:00', ARRAY['x', 'y z'])",
				"INSERT INTO t (id, name) VALUES (2, 'b'), (3, 'c'), (2, 'b2')");
		// The array text quotes the element that holds a space; rows 2 and 3 wrote only id and
		// name.
		assertEquals("1 a 1.25 2024-01-01 08:30:00 {x,\"y z\"}|2 b2|3 c", rows(ROW));

		tEnv.createTemporaryView("deletes", tEnv.fromChangelogStream(
				env.fromData(Types.ROW(Types.INT), Row.ofKind(RowKind.DELETE, 1), Row.ofKind(RowKind.DELETE, 3)),
				Schema.newBuilder().column("f0", DataTypes.INT().notNull()).primaryKey("f0").build()));
		run("t", COLUMNS, ", 'ignoreDelete' = 'true'", "INSERT INTO t (id) SELECT f0 FROM deletes");
		assertEquals("1|2|3", rows("id::text"));
		// With ignoreDelete on all three rows remained, and without it keys 1 and 3 are removed.
		run("t", COLUMNS, "", "INSERT INTO t (id) SELECT f0 FROM deletes");
		assertEquals("2", rows("id::text"));
	}

	@Test
	public void testCopyMode() throws Exception {
		pg(TABLE, "CREATE TABLE u (id int) PARTITION BY LIST (id)");
		String copy = ", 'sdkMode' = 'jdbc_copy', 'sink.parallelism' = '2'";
		run("t", COLUMNS, copy + ", 'endpoint' = '" + ENDPOINT + ",127.0.0.1:5433'",
				"INSERT INTO t (id, name, tags) VALUES (1, 'a,\"b\"\\c', ARRAY['x,y', CAST(NULL AS STRING), '\"q\"']), (2, '', ARRAY['z'])");
		// The two spaces after 2 show that the empty name was stored as an empty string, not NULL.
		assertEquals("1 a,\"b\"\\c {\"x,y\",NULL,\"\\\"q\\\"\"}|2  {z}", rows(ROW));
		pg("DROP TABLE t", "CREATE TABLE t (name text)");
		// The table has no key, so rows are copied straight into t and the duplicate stays.
		run("t", "name STRING", copy + ", 'bulkLoad' = 'true'", "INSERT INTO t VALUES ('a'), ('a')");
		assertEquals("a|a", rows("name"));
		assertFails("does not support write parent table", () -> run("u", "id INT", copy, "INSERT INTO u VALUES (1)"));
	}

	@Test
	public void testPartialInsert() throws Exception {
		for (String mode : new String[] {"jdbc", "jdbc_copy"}) {
			// Row 1 already exists with price 1.5 before the partial insert.
			pg("DROP TABLE IF EXISTS t", TABLE, "INSERT INTO t VALUES (1, 'a', 1.5)");
			run("t", COLUMNS, ", 'enablePartialInsert' = 'true', 'sdkMode' = '" + mode + "'", "INSERT INTO t (id, name) VALUES (1, 'x'), (2, 'y')");
			// Row 1 keeps its price, printed 1.50 by numeric(10,2), and takes name x; row 2 has
			// only id and name.
			assertEquals(mode, "1 x 1.50|2 y", rows(ROW));
		}
	}

	@Test
	public void testStaticPartition() throws Exception {
		// Only the child for value a'b exists beforehand, and u is not partitioned.
		pg("CREATE TABLE t (id int, ds text, v text, PRIMARY KEY (id, ds)) PARTITION BY LIST (ds)",
				"CREATE TABLE \"t_a'b\" PARTITION OF t FOR VALUES IN ('a''b')", "CREATE TABLE u (id int)");
		run("t", "id INT, ds STRING, v STRING, PRIMARY KEY (id, ds) NOT ENFORCED) PARTITIONED BY (ds", "", "INSERT INTO t PARTITION (ds = '1') VALUES (1, 'a'), (2, 'b')",
				"INSERT INTO t PARTITION (ds = '2') VALUES (1, 'c')", "INSERT INTO t PARTITION (ds = 'a''b') VALUES (1, 'd')");
		// t_1 and t_2 exist afterwards, so the sink created them; the child whose name holds a
		// quote prints quoted.
		assertEquals("\"t_a'b\" 1d|t_1 1a|t_1 2b|t_2 1c", rows("tableoid::regclass || ' ' || id || v"));

		String columns = "id INT, ds STRING, v STRING) PARTITIONED BY (";
		// Each case fails with a message naming the mismatch: a wrong partition column, an
		// unpartitioned table, or two partition columns.
		assertFails("is [ds], flink DDL is [v]", () -> run("t", columns + "v", "", "INSERT INTO t PARTITION (v = 'x') VALUES (1, 'a')"));
		assertFails("u is not a partition parent", () -> run("u", columns + "ds", "", "INSERT INTO u PARTITION (ds = 'x') VALUES (1, 'a')"));
		assertFails("only support one column", () -> run("t", columns + "ds, v", "", "INSERT INTO t PARTITION (ds = 'x', v = 'y') VALUES (1)"));
	}

	@Test
	public void testSchemaEvolutionExample() throws Exception {
		pg("CREATE TABLE t (id int PRIMARY KEY, name text)");
		SchemaEvolutionExample.main(new String[] {ENDPOINT, "t"});
		// After the example, row 1 has no score, row 3 has one, and there is no row 2.
		assertEquals("1 a1|3 c 4.5", rows("concat_ws(' ', id, name, score)"));
		// the listener added score, FLOAT normalized to DOUBLE
		assertEquals("double precision", pg("SELECT format_type(atttypid, 0) FROM pg_attribute WHERE attrelid = 't'::regclass AND attname = 'score'"));
	}

	@Test
	public void testBinaryResults() {
		// row sets of fields "a" and null, then "xyz" and ""
		byte[] first = ByteBuffer.allocate(13).putInt(1).putInt(1).put((byte) 'a').putInt(-1).array();
		byte[] second = ByteBuffer.allocate(15).putInt(1).putInt(3).put("xyz".getBytes()).putInt(0).array();
		// The buffers are 4 + 4 + 1 + 4 = 13 and 4 + 4 + 3 + 4 = 15 bytes; the joined buffer is
		// one leading count plus each buffer after its own first 4 bytes, 4 + 9 + 11 = 24.
		byte[] both = ByteBuffer.allocate(24).putInt(2).put(first, 4, 9).put(second, 4, 11).array();
		// Splitting the joined buffer must give back both originals.
		assertArrayEquals(new byte[][] {first, second}, new table_read_batch_result(both, 2).toMultiBytes().toArray());
		assertNull(new table_read_batch_result(null, 2).toMultiBytes());
		table_scan_result scan = new table_scan_result(both, true);
		assertArrayEquals(second, scan.toMultiBinaryRow(2).get(1).serializeToBytes());
	}
}
