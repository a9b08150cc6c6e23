/*
 * Lets Flink SQL create a Hologres sink. It names the connector, declares the accepted options,
 * validates a table's options against them, and builds the dynamic sink from the table's name,
 * schema and options.
 */
package com.alibaba.ververica.connectors.hologres.factory;

import com.alibaba.ververica.connectors.hologres.sink.HologresDynamicTableSink;

import java.util.Set;

import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.connector.sink.DynamicTableSink;
import org.apache.flink.table.factories.*;

import static com.alibaba.ververica.connectors.hologres.config.HologresConfigs.*;

/** Creates the sink of a table with 'connector' = 'hologres'. */
public class HologresTableFactory implements DynamicTableSinkFactory {

	@Override
	public String factoryIdentifier() {
		return "hologres";
	}

	@Override
	public Set<ConfigOption<?>> requiredOptions() {
		return Set.of(ENDPOINT, DATABASE, TABLE, USERNAME, PASSWORD);
	}

	@Override
	public Set<ConfigOption<?>> optionalOptions() {
		return Set.of(SDK_MODE, IGNORE_DELETE, CREATE_MISSING_PARTITION_TABLE, BULK_LOAD, ENABLE_PARTIAL_INSERT,
				ENABLE_TYPE_NORMALIZATION, TIMESTAMP_CONVERTING_LEGACY, ARRAY_DELIMITER, BATCH_SIZE, SINK_PARALLELISM);
	}

	@Override
	public DynamicTableSink createDynamicTableSink(Context context) {
		FactoryUtil.TableFactoryHelper helper = FactoryUtil.createTableFactoryHelper(this, context);
		// Fails on an unknown option key or a missing required one before anything connects.
		helper.validate();
		// The sink receives the table's object name, its resolved schema as a legacy TableSchema,
		// the validated options and the session configuration.
		return new HologresDynamicTableSink(context.getObjectIdentifier().getObjectName(),
				TableSchema.fromResolvedSchema(context.getCatalogTable().getResolvedSchema()), helper.getOptions(), context.getConfiguration());
	}
}
