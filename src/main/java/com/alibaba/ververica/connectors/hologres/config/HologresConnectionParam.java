package com.alibaba.ververica.connectors.hologres.config;

import org.apache.flink.configuration.ReadableConfig;

import static com.alibaba.ververica.connectors.hologres.config.HologresConfigs.*;

/** The table's options that the writers read at run time. */
public class HologresConnectionParam extends JDBCOptions {

	public HologresConnectionParam(ReadableConfig tableProperties, ReadableConfig configuration) {
		super(tableProperties);
	}

	public JDBCOptions getJdbcOptions() {
		return this;
	}

	public boolean isIgnoreDelete() {
		return options.get(IGNORE_DELETE);
	}

	public boolean isBulkLoad() {
		return options.get(BULK_LOAD);
	}

	public boolean isEnablePartialInsert() {
		return options.get(ENABLE_PARTIAL_INSERT);
	}

	public boolean isEnableTypeNormalization() {
		return options.get(ENABLE_TYPE_NORMALIZATION);
	}

	public boolean isTimestampConvertingLegacy() {
		return options.get(TIMESTAMP_CONVERTING_LEGACY);
	}

	public int getBatchSize() {
		return options.get(BATCH_SIZE);
	}

	public boolean isCreateMissingPartTable() {
		return options.get(CREATE_MISSING_PARTITION_TABLE);
	}

	public void setCreateMissingPartTable(boolean createMissingPartTable) {
		options.set(CREATE_MISSING_PARTITION_TABLE, createMissingPartTable);
	}
}
