package com.alibaba.ververica.connectors.hologres.factory;

import com.alibaba.ververica.connectors.hologres.config.HologresConfigs;
import com.alibaba.ververica.connectors.hologres.sink.HologresDynamicTableSink;

import java.util.Set;

import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.connector.sink.DynamicTableSink;
import org.apache.flink.table.factories.*;

/** Creates the hologres sink of a table declared with 'connector' = 'hologres'. */
public class HologresTableFactory implements DynamicTableSinkFactory {

    @Override
    public String factoryIdentifier() {
        return "hologres";
    }

    @Override
    public Set<ConfigOption<?>> requiredOptions() {
        return Set.of(HologresConfigs.ENDPOINT, HologresConfigs.DATABASE, HologresConfigs.TABLE,
                HologresConfigs.USERNAME, HologresConfigs.PASSWORD);
    }

    @Override
    public Set<ConfigOption<?>> optionalOptions() {
        return Set.of(HologresConfigs.SDK_MODE, HologresConfigs.IGNORE_DELETE,
                HologresConfigs.CREATE_MISSING_PARTITION_TABLE, HologresConfigs.BULK_LOAD,
                HologresConfigs.ENABLE_PARTIAL_INSERT, HologresConfigs.ENABLE_TYPE_NORMALIZATION,
                HologresConfigs.TIMESTAMP_CONVERTING_LEGACY, HologresConfigs.ARRAY_DELIMITER,
                HologresConfigs.BATCH_SIZE, HologresConfigs.SINK_PARALLELISM);
    }

    @Override
    public DynamicTableSink createDynamicTableSink(Context context) {
        FactoryUtil.TableFactoryHelper helper = FactoryUtil.createTableFactoryHelper(this, context);
        helper.validate();
        return new HologresDynamicTableSink(
                context.getObjectIdentifier().getObjectName(),
                TableSchema.fromResolvedSchema(context.getCatalogTable().getResolvedSchema()),
                helper.getOptions(),
                context.getConfiguration());
    }
}
