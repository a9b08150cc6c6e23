package com.alibaba.ververica.connectors.hologres.config;

import org.apache.flink.configuration.ReadableConfig;

/** The table's options that the writers read at run time. */
public class HologresConnectionParam extends JDBCOptions {

	public HologresConnectionParam(ReadableConfig tableProperties, ReadableConfig configuration) {
		super(tableProperties);
	}

	public JDBCOptions getJdbcOptions() {
		return this;
	}

	public boolean isIgnoreDelete() {
		return options.get(HologresConfigs.IGNORE_DELETE);
	}

	public boolean isBulkLoad() {
		return options.get(HologresConfigs.BULK_LOAD);
	}

	public boolean isEnablePartialInsert() {
		return options.get(HologresConfigs.ENABLE_PARTIAL_INSERT);
	}

	public boolean isEnableTypeNormalization() {
		return options.get(HologresConfigs.ENABLE_TYPE_NORMALIZATION);
	}

	public boolean isTimestampConvertingLegacy() {
		return options.get(HologresConfigs.TIMESTAMP_CONVERTING_LEGACY);
	}

	public int getBatchSize() {
		return options.get(HologresConfigs.BATCH_SIZE);
	}

	public boolean isCreateMissingPartTable() {
		return options.get(HologresConfigs.CREATE_MISSING_PARTITION_TABLE);
	}

	public void setCreateMissingPartTable(boolean createMissingPartTable) {
		options.set(HologresConfigs.CREATE_MISSING_PARTITION_TABLE, createMissingPartTable);
	}
}
