/*
 * Declares the connector's option keys with their types and defaults; the factory lists them as
 * required or optional, and the connection parameters and writers read them.
 */
package com.alibaba.ververica.connectors.hologres.config;

import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.table.factories.FactoryUtil;

import static org.apache.flink.configuration.ConfigOptions.key;

/** Options of the hologres connector. */
public class HologresConfigs {
	/**
	 * None of the five text options has a default, and the factory requires all of them.
	 */
	public static final ConfigOption<String> ENDPOINT = text("endpoint");
	public static final ConfigOption<String> DATABASE = text("dbname");
	public static final ConfigOption<String> TABLE = text("tablename");
	public static final ConfigOption<String> USERNAME = text("username");
	public static final ConfigOption<String> PASSWORD = text("password");
	/**
	 * JDBC writes statement batches; JDBC_COPY sends each batch with COPY.
	 */
	public static final ConfigOption<SDKMode> SDK_MODE = key("sdkMode").enumType(SDKMode.class).defaultValue(SDKMode.JDBC);
	public static final ConfigOption<Boolean> IGNORE_DELETE = flag("ignoreDelete");
	public static final ConfigOption<Boolean> CREATE_MISSING_PARTITION_TABLE = flag("createPartTable");
	public static final ConfigOption<Boolean> BULK_LOAD = flag("bulkLoad");
	public static final ConfigOption<Boolean> ENABLE_PARTIAL_INSERT = flag("enablePartialInsert");
	public static final ConfigOption<Boolean> ENABLE_TYPE_NORMALIZATION = flag("enableTypeNormalization");
	public static final ConfigOption<Boolean> TIMESTAMP_CONVERTING_LEGACY = flag("timestampConvertingLegacy");
	/**
	 * Separates array elements when a STRING field is written into an array column.
	 */
	public static final ConfigOption<String> ARRAY_DELIMITER = key("arrayDelimiter").stringType().defaultValue(",");
	/**
	 * The JDBC writer flushes once its pending upserts plus deletes reach this count.
	 */
	public static final ConfigOption<Integer> BATCH_SIZE = key("batchSize").intType().defaultValue(256);
	/**
	 * Reuses Flink's standard 'sink.parallelism' key instead of a connector-specific one.
	 */
	public static final ConfigOption<Integer> SINK_PARALLELISM = FactoryUtil.SINK_PARALLELISM;

	private static ConfigOption<Boolean> flag(String name) {
		return key(name).booleanType().defaultValue(false);
	}

	private static ConfigOption<String> text(String name) {
		return key(name).stringType().noDefaultValue();
	}
}
