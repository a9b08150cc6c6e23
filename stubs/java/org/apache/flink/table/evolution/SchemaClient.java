/*
 * Schemas live in one static map keyed by table path, '#' and schema id, shared by every client in
 * the JVM; of ignores its context.
 */
package org.apache.flink.table.evolution;

import java.io.IOException;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.table.catalog.ObjectPath;
import org.apache.flink.table.data.*;

/** Stand-in for the engine's schema registry, in the JVM; the engine (the example) fills it. */
public class SchemaClient {
	private static final Map<String, SchemaSpec> SCHEMAS = new ConcurrentHashMap<>();

	public static SchemaClient of(RuntimeContext runtimeContext) {
		return new SchemaClient();
	}

	public static void register(ObjectPath tablePath, int schemaId, SchemaSpec schemaSpec) {
		SCHEMAS.put(tablePath + "#" + schemaId, schemaSpec);
	}

	public SchemaSpec getSchemaSpec(ObjectPath tablePath, int schemaId) throws IOException {
		return Optional.ofNullable(SCHEMAS.get(tablePath + "#" + schemaId)).orElseThrow(() -> new IOException("No schema " + schemaId));
	}

	/** Maps rows onto another schema by column name, missing ones null. */
	public Function<RowData, RowData> createProjection(ObjectPath tablePath, int fromId, int toId) throws IOException {
		SchemaSpec from = getSchemaSpec(tablePath, fromId);
		List<String> names = getSchemaSpec(tablePath, toId).getColumnNames();
		return row -> {
			GenericRowData projected = new GenericRowData(row.getRowKind(), names.size());
			for (int i = 0; i < names.size(); i++) {
				int j = from.getColumnNames().indexOf(names.get(i));
				projected.setField(i, j < 0 ? null : RowData.createFieldGetter(from.getColumnDataTypes().get(j).getLogicalType(), j).getFieldOrNull(row));
			}
			return projected;
		};
	}
}
