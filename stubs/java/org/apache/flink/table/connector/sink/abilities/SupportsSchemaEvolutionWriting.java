package org.apache.flink.table.connector.sink.abilities;

import java.util.Optional;

import org.apache.flink.table.connector.sink.evolution.SchemaChangeListener;

/** Stand-in for the engine's ability of a sink to take an evolving schema. */
public interface SupportsSchemaEvolutionWriting {

	void applySchemaEvolution();

	Optional<SchemaChangeListener> getSchemaChangeListener();
}
