package com.alibaba.ververica.connectors.hologres.example;

import com.alibaba.ververica.connectors.hologres.sink.HologresDynamicTableSink;

import java.util.Map;

import org.apache.flink.api.common.typeinfo.Types;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.api.*;
import org.apache.flink.table.catalog.ObjectPath;
import org.apache.flink.table.connector.sink.EvolvingSinkFunctionProvider;
import org.apache.flink.table.data.*;
import org.apache.flink.table.evolution.SchemaClient;
import org.apache.flink.types.RowKind;

/** An engine's part in schema evolution. Arguments: endpoint, table (id int PRIMARY KEY, name text). */
public class SchemaEvolutionExample {
	public static void main(String[] args) throws Exception {
		ObjectPath path = new ObjectPath("default", args[1]);
		ColumnSpec id = new ColumnSpec("id", DataTypes.INT().notNull());
		ColumnSpec name = new ColumnSpec("name", DataTypes.STRING());
		SchemaSpec v2 = new SchemaSpec(id, name, new ColumnSpec("score", DataTypes.FLOAT()));
		SchemaClient.register(path, 1, new SchemaSpec(id, name));
		SchemaClient.register(path, 2, v2);
		HologresDynamicTableSink sink = new HologresDynamicTableSink(args[1], TableSchema.builder().field("id", DataTypes.INT().notNull())
				.primaryKey("id").build(), Configuration.fromMap(Map.of("endpoint", args[0], "dbname", "holo", "tablename", args[1],
				"username", "holo", "password", "holo", "sink.parallelism", "2", "enableTypeNormalization", "true")), new Configuration());
		sink.applySchemaEvolution();
		sink.getSchemaChangeListener().get().onSchemaChange(v2);
		EvolvingSinkFunctionProvider provider = (EvolvingSinkFunctionProvider) sink.getSinkRuntimeProvider(null);

		// each key starts with an insert; a schema 1 record after schema 2 is projected onto 2
		StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
		env.fromData(record(path, 2, RowKind.INSERT, 1, "a", 1.5f), record(path, 1, RowKind.INSERT, 2, "b"),
						record(path, 2, RowKind.INSERT, 3, "c", 4.5f), record(path, 1, RowKind.INSERT, 4, "d"),
						record(path, 1, RowKind.DELETE, 2, "b"), record(path, 2, RowKind.DELETE, 4, "d", null),
						record(path, 1, RowKind.INSERT, 1, "a1"))
				.keyBy(r -> r.getRow().getInt(0), Types.INT)
				.addSink(provider.createSinkFunction())
				.setParallelism(provider.getParallelism().get());
		env.execute();
	}

	private static SinkRecord record(ObjectPath path, int schemaId, RowKind kind, Object... fields) {
		fields[1] = StringData.fromString((String) fields[1]);
		return new SinkRecord(path, schemaId, GenericRowData.ofKind(kind, fields));
	}
}
