package com.alibaba.ververica.connectors.hologres.config;

import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.table.factories.FactoryUtil;

import static org.apache.flink.configuration.ConfigOptions.key;

/** Options of the hologres connector. */
public class HologresConfigs {
	public static final ConfigOption<String> ENDPOINT = key("endpoint").stringType().noDefaultValue();
	public static final ConfigOption<String> DATABASE = key("dbname").stringType().noDefaultValue();
	public static final ConfigOption<String> TABLE = key("tablename").stringType().noDefaultValue();
	public static final ConfigOption<String> USERNAME = key("username").stringType().noDefaultValue();
	public static final ConfigOption<String> PASSWORD = key("password").stringType().noDefaultValue();
	public static final ConfigOption<SDKMode> SDK_MODE = key("sdkMode").enumType(SDKMode.class).defaultValue(SDKMode.JDBC);
	public static final ConfigOption<Boolean> IGNORE_DELETE = key("ignoreDelete").booleanType().defaultValue(false);
	public static final ConfigOption<Boolean> CREATE_MISSING_PARTITION_TABLE = key("createPartTable").booleanType().defaultValue(false);
	public static final ConfigOption<Boolean> BULK_LOAD = key("bulkLoad").booleanType().defaultValue(false);
	public static final ConfigOption<Boolean> ENABLE_PARTIAL_INSERT = key("enablePartialInsert").booleanType().defaultValue(false);
	public static final ConfigOption<Boolean> ENABLE_TYPE_NORMALIZATION = key("enableTypeNormalization").booleanType().defaultValue(false);
	public static final ConfigOption<Boolean> TIMESTAMP_CONVERTING_LEGACY = key("timestampConvertingLegacy").booleanType().defaultValue(false);
	public static final ConfigOption<String> ARRAY_DELIMITER = key("arrayDelimiter").stringType().defaultValue(",");
	public static final ConfigOption<Integer> BATCH_SIZE = key("batchSize").intType().defaultValue(256);
	public static final ConfigOption<Integer> SINK_PARALLELISM = FactoryUtil.SINK_PARALLELISM;
}
