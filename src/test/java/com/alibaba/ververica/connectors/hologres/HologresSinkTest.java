package com.alibaba.ververica.connectors.hologres;

import com.alibaba.ververica.connectors.hologres.example.SchemaEvolutionExample;
import com.alibaba.ververica.connectors.hologres.sink.HologresDynamicTableSink;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.flink.api.common.typeinfo.Types;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.api.DataTypes;
import org.apache.flink.table.api.Schema;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;
import org.apache.flink.table.connector.ChangelogMode;
import org.apache.flink.table.data.ColumnSpec;
import org.apache.flink.table.data.SchemaSpec;
import org.apache.flink.types.Row;
import org.apache.flink.types.RowKind;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/** The sink's jobs through the factory, against the Hologres stand-in (stubs/hologres-standin.sh). */
public class HologresSinkTest {
    static final String ENDPOINT = "localhost:" + System.getenv().getOrDefault("HOLO_PORT", "5433");
    private final StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
    private final StreamTableEnvironment tEnv = StreamTableEnvironment.create(env);

    /** Runs statements on the stand-in; returns the rows of the last, their columns joined by '|'. */
    static List<String> pg(String... sql) throws Exception {
        List<String> rows = new ArrayList<>();
        Statement statement = DriverManager.getConnection("jdbc:postgresql://" + ENDPOINT + "/holo", "holo", "holo").createStatement();
        for (String q : sql) {
            for (ResultSet rs = statement.execute(q) ? statement.getResultSet() : null; rs != null && rs.next(); ) {
                String row = rs.getString(1);
                for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
                    row += "|" + rs.getString(i);
                }
                rows.add(row);
            }
        }
        statement.getConnection().close();
        return rows;
    }

    /** Declares a Flink table of the connector over a Hologres table, then runs the statements. */
    private void run(String name, String table, String columns, String options, String... inserts) throws Exception {
        tEnv.executeSql(String.format("CREATE TABLE %s (%s) WITH ('connector' = 'hologres', 'dbname' = 'holo', 'tablename' = '%s',"
                + " 'username' = 'holo', 'password' = 'holo'%s)", name, columns, table,
                options.contains("'endpoint'") ? options : options + ", 'endpoint' = '" + ENDPOINT + "'"));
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
        while (!message.equals(t.getMessage())) {
            t = t.getCause();
        }
    }

    @Test
    public void testUpsertAndDelete() throws Exception {
        pg("DROP TABLE IF EXISTS items", "CREATE TABLE items (id int PRIMARY KEY, name text, price numeric(10,2), ts timestamptz, tags text[])");
        String columns = "id INT, name STRING, price DECIMAL(10, 2), ts TIMESTAMP(3), tags ARRAY<STRING>, PRIMARY KEY (id) NOT ENFORCED";
        run("items", "items", columns, ", 'batchSize' = '2'",
                "INSERT INTO items VALUES (1, 'a', 1.25, TIMESTAMP '2024-01-01 08:30:00', ARRAY['x', 'y z']), (2, 'b', 2, TIMESTAMP '2024-01-02 00:00:00', ARRAY['w'])",
                "INSERT INTO items (id, name) VALUES (3, 'c')", "INSERT INTO items VALUES (2, 'b2', 9.99, TIMESTAMP '2024-02-02 00:00:00', ARRAY['v'])");
        assertEquals(List.of("1|a|1.25|2024-01-01 08:30:00|{x,\"y z\"}", "2|b2|9.99|2024-02-02 00:00:00|{v}", "3|c|null|null|null"),
                pg("SELECT id, name, price, ts AT TIME ZONE 'UTC', tags FROM items ORDER BY id"));

        tEnv.createTemporaryView("deletes", tEnv.fromChangelogStream(
                env.fromData(Types.ROW(Types.INT), Row.ofKind(RowKind.DELETE, 1), Row.ofKind(RowKind.DELETE, 3)),
                Schema.newBuilder().column("f0", DataTypes.INT().notNull()).primaryKey("f0").build()));
        run("kept", "items", columns, ", 'ignoreDelete' = 'true'", "INSERT INTO kept (id) SELECT f0 FROM deletes");
        assertEquals(3, pg("SELECT id FROM items").size());
        run("gone", "items", columns, "", "INSERT INTO gone (id) SELECT f0 FROM deletes");
        assertEquals(List.of("2"), pg("SELECT id FROM items"));
    }

    @Test
    public void testCopyMode() throws Exception {
        pg("DROP TABLE IF EXISTS items, logs, events", "CREATE TABLE items (id int PRIMARY KEY, name text, tags text[])",
                "CREATE TABLE logs (name text)", "CREATE TABLE events (id int, ds text) PARTITION BY LIST (ds)");
        String copy = ", 'sdkMode' = 'jdbc_copy', 'sink.parallelism' = '2'";
        run("items", "items", "id INT, name STRING, tags ARRAY<STRING>, PRIMARY KEY (id) NOT ENFORCED",
                copy + ", 'endpoint' = '" + ENDPOINT + "," + ENDPOINT.replace("localhost", "127.0.0.1") + "'",
                "INSERT INTO items VALUES (1, 'a,\"b\"\\c', ARRAY['x,y', CAST(NULL AS STRING), '\"q\"']), (3, '', ARRAY['z'])", "INSERT INTO items (id) VALUES (2)",
                "INSERT INTO items VALUES (2, 'two', ARRAY['t'])");
        assertEquals(List.of("1|a,\"b\"\\c|{\"x,y\",NULL,\"\\\"q\\\"\"}", "2|two|{t}", "3||{z}"), pg("SELECT * FROM items ORDER BY id"));
        run("logs", "logs", "name STRING", copy + ", 'bulkLoad' = 'true'", "INSERT INTO logs VALUES ('a'), ('a')", "INSERT INTO logs VALUES ('a')");
        assertEquals(3, pg("SELECT * FROM logs").size());

        assertFails("Hologres jdbc copy mode does not support write parent table.",
                () -> run("events", "events", "id INT, ds STRING", copy, "INSERT INTO events VALUES (1, 'x')"));
        assertEquals(ChangelogMode.newBuilder().addContainedKind(RowKind.INSERT).addContainedKind(RowKind.UPDATE_AFTER).build(),
                sink("logs", "sdkMode", "jdbc_copy").getChangelogMode(ChangelogMode.all()));
    }

    @Test
    public void testPartialInsert() throws Exception {
        for (String mode : List.of("jdbc", "jdbc_copy")) {
            pg("DROP TABLE IF EXISTS partial", "CREATE TABLE partial (id int PRIMARY KEY, a text, b text DEFAULT 'd')",
                    "INSERT INTO partial VALUES (1, 'a0', 'b0'), (3, 'a0', 'b0')");
            String columns = "id INT, a STRING, b STRING, PRIMARY KEY (id) NOT ENFORCED";
            String options = ", 'sdkMode' = '" + mode + "'";
            run("partial_" + mode, "partial", columns, options + ", 'enablePartialInsert' = 'true'",
                    "INSERT INTO partial_" + mode + " (id, a) VALUES (1, 'a1'), (2, 'a2')");
            run("whole_" + mode, "partial", columns, options, "INSERT INTO whole_" + mode + " (id, a) VALUES (3, 'a3')");
            assertEquals(mode, List.of("1|a1|b0", "2|a2|d", "3|a3|null"), pg("SELECT * FROM partial ORDER BY id"));
        }
    }

    @Test
    public void testStaticPartition() throws Exception {
        pg("DROP TABLE IF EXISTS events, items", "CREATE TABLE events (id int, ds text, v text, PRIMARY KEY (id, ds)) PARTITION BY LIST (ds)",
                "CREATE TABLE events_old PARTITION OF events FOR VALUES IN ('2023''01')", "CREATE TABLE items (id int)");
        run("events", "events", "id INT, ds STRING, v STRING, PRIMARY KEY (id, ds) NOT ENFORCED) PARTITIONED BY (ds", "",
                "INSERT INTO events PARTITION (ds = '20240101') VALUES (1, 'a'), (2, 'b')",
                "INSERT INTO events PARTITION (ds = '20240102') VALUES (1, 'c')", "INSERT INTO events PARTITION (ds = '2023''01') VALUES (1, 'd')");
        assertEquals(List.of("events_20240101|1|a", "events_20240101|2|b", "events_20240102|1|c", "events_old|1|d"),
                pg("SELECT tableoid::regclass::text t, id, v FROM events ORDER BY t, id"));

        assertFails("Partition key in hologres physical table events is not consistent with flink DDL, partition key in hologres table"
                + " is [ds], flink DDL is [v].", () -> run("by_v", "events", "id INT, ds STRING, v STRING) PARTITIONED BY (v", "",
                "INSERT INTO by_v PARTITION (v = 'x') VALUES (1, 'a')"));
        assertFails("hologres table items is not a partition parent table!", () -> run("plain", "items",
                "id INT, ds STRING) PARTITIONED BY (ds", "", "INSERT INTO plain PARTITION (ds = 'x') VALUES (1)"));
        assertFails("Hologres partition table only support one column as the partition key for now.", () -> run("two", "events",
                "id INT, ds STRING, v STRING) PARTITIONED BY (ds, v", "", "INSERT INTO two PARTITION (ds = 'x', v = 'y') VALUES (1)"));
    }

    @Test
    public void testSchemaEvolutionExample() throws Exception {
        pg("DROP TABLE IF EXISTS scores", "CREATE TABLE scores (id int PRIMARY KEY, name text)");
        SchemaEvolutionExample.main(new String[] {ENDPOINT, "scores"});
        assertEquals(List.of("2|b|null", "4|d|null", "5|e1|null", "6|f|6.5"), pg("SELECT * FROM scores ORDER BY id"));
    }

    @Test
    public void testSchemaChangeListener() throws Exception {
        SchemaSpec spec = new SchemaSpec(new ColumnSpec("id", DataTypes.INT()), new ColumnSpec("f", DataTypes.FLOAT()),
                new ColumnSpec("s", DataTypes.VARCHAR(9)), new ColumnSpec("t", DataTypes.ARRAY(DataTypes.TIMESTAMP_LTZ(3))));
        for (String normalize : List.of("true", "false")) {
            pg("DROP TABLE IF EXISTS listened", "CREATE TABLE listened (id int, keep text)");
            sink("listened", "enableTypeNormalization", normalize).getSchemaChangeListener().get().onSchemaChange(spec);
            sink("listened", "enableTypeNormalization", normalize).getSchemaChangeListener().get().onSchemaChange(spec);
            assertEquals(normalize.equals("true") ? "integer text double precision text timestamp(3) with time zone[]"
                            : "integer text real character varying(9) timestamp(3) with time zone[]",
                    pg("SELECT string_agg(format_type(atttypid, atttypmod), ' ') FROM pg_attribute WHERE attrelid = 'listened'::regclass AND attnum > 0").get(0));
        }
    }
}
