package org.apache.flink.table.connector.sink.evolution;

import org.apache.flink.table.data.SchemaSpec;

/** Stand-in for the engine's callback, called with a new schema before rows of it arrive. */
public interface SchemaChangeListener {

	void onSchemaChange(SchemaSpec newSchema);
}
