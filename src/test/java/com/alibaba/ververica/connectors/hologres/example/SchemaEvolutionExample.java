/*
 * Acts as the engine in schema evolution for a Hologres sink. It registers two schema versions for
 * one table path, builds the sink from the command-line endpoint and table name, enables
 * evolution, and announces version 2 to the sink's listener. It then runs a job keyed by id, with
 * records of both versions, through the sink function the sink provides.
 */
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

import static org.apache.flink.types.RowKind.*;

/** An engine's part in schema evolution. Arguments: endpoint, table (id int PRIMARY KEY, name text). */
public class SchemaEvolutionExample {
	/**
	 * Schemas are registered under this path and every record carries it, so each record's schema
	 * id refers to a version registered here.
	 */
	private static final ObjectPath PATH = new ObjectPath("default", "evolving");

	public static void main(String[] args) throws Exception {
		ColumnSpec id = new ColumnSpec("id", DataTypes.INT().notNull());
		ColumnSpec name = new ColumnSpec("name", DataTypes.STRING());
		// Version 2 puts score first, so id moves from index 0 to 1 and name from 1 to 2.
		SchemaSpec v2 = new SchemaSpec(new ColumnSpec("score", DataTypes.FLOAT()), id, name);
		SchemaClient.register(PATH, 1, new SchemaSpec(id, name));
		SchemaClient.register(PATH, 2, v2);
		HologresDynamicTableSink sink = new HologresDynamicTableSink(args[1], TableSchema.builder().field("id", id.getDataType())
				.primaryKey("id").build(), Configuration.fromMap(Map.of("endpoint", args[0], "dbname", "holo", "tablename", args[1],
				"username", "holo", "password", "holo", "sink.parallelism", "2", "enableTypeNormalization", "true")), new Configuration());
		sink.applySchemaEvolution();
		sink.getSchemaChangeListener().get().onSchemaChange(v2);
		EvolvingSinkFunctionProvider provider = (EvolvingSinkFunctionProvider) sink.getSinkRuntimeProvider(null);

		// each key starts with an insert; a schema 1 record after schema 2 is projected onto 2
		StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
		// Keying on arity minus 2 reads id in both versions: a 2-field version 1 row gives index
		// 0, and a 3-field version 2 row gives index 1.
		env.fromData(record(2, INSERT, 1.5f, 1, "a"), record(1, INSERT, 2, "b"),
						record(2, INSERT, 4.5f, 3, "c"), record(1, INSERT, 4, "d"),
						record(1, DELETE, 2, "b"), record(2, DELETE, null, 4, "d"),
						record(1, INSERT, 1, "a1"))
				.keyBy(r -> r.getRow().getInt(r.getRow().getArity() - 2), Types.INT)
				.addSink(provider.createSinkFunction())
				.setParallelism(provider.getParallelism().get());
		env.execute();
	}

	private static SinkRecord record(int schemaId, RowKind kind, Object... fields) {
		// The last field is always the name. GenericRowData holds strings as StringData, so this
		// converts it and overwrites the varargs array in place.
		fields[fields.length - 1] = StringData.fromString((String) fields[fields.length - 1]);
		return new SinkRecord(PATH, schemaId, GenericRowData.ofKind(kind, fields));
	}
}
