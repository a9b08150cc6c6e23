/*
 * Holds a copy of the table's options and adds typed getters for the write flags.
 */
package com.alibaba.ververica.connectors.hologres.config;

import org.apache.flink.configuration.ReadableConfig;

import static com.alibaba.ververica.connectors.hologres.config.HologresConfigs.*;

/** The table's options that the sink and its writers read. */
public class HologresConnectionParam extends JDBCOptions {

	public HologresConnectionParam(ReadableConfig tableProperties, ReadableConfig configuration) {
		super(tableProperties);
	}

	/**
	 * The object is its own JDBC options, so the same instance serves both connections and flags.
	 */
	public JDBCOptions getJdbcOptions() {
		return this;
	}

	public boolean isBulkLoad() {
		return get(BULK_LOAD);
	}

	public boolean isEnablePartialInsert() {
		return get(ENABLE_PARTIAL_INSERT);
	}

	public boolean isEnableTypeNormalization() {
		return get(ENABLE_TYPE_NORMALIZATION);
	}

	public boolean isTimestampConvertingLegacy() {
		return get(TIMESTAMP_CONVERTING_LEGACY);
	}

	/**
	 * Changes only this copy; writers read the partition flag in their constructors, so it has to
	 * be set before they are built.
	 */
	public void setCreateMissingPartTable(boolean createMissingPartTable) {
		set(CREATE_MISSING_PARTITION_TABLE, createMissingPartTable);
	}
}
