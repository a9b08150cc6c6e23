package org.apache.flink.table.connector.sink.evolution;

import org.apache.flink.table.data.SchemaSpec;

/** Stand-in for the engine's callback with a new schema, before its rows arrive. */
public interface SchemaChangeListener {

	void onSchemaChange(SchemaSpec newSchema);
}
