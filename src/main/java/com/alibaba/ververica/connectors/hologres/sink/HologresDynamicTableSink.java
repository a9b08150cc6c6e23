/*
 * Builds the Flink table sink for one Hologres table. The constructor derives the connection
 * parameters, SDK mode and option flags from the table options, and getSinkRuntimeProvider turns
 * that state into a sink function, so applyStaticPartition and applySchemaEvolution must run
 * before it for their flags to take effect. With schema evolution on, records go as SinkRecord to
 * a JDBC SinkRecord writer. Otherwise a RowData writer is built, COPY-based or plain JDBC
 * depending on the SDK mode, after any static partition is checked against the physical table.
 * copy carries the flags set after construction over to the new instance.
 */
package com.alibaba.ververica.connectors.hologres.sink;

import com.alibaba.ververica.connectors.hologres.api.AbstractHologresWriter;
import com.alibaba.ververica.connectors.hologres.api.HologresTableSchema;
import com.alibaba.ververica.connectors.hologres.config.HologresConfigs;
import com.alibaba.ververica.connectors.hologres.config.HologresConnectionParam;
import com.alibaba.ververica.connectors.hologres.config.SDKMode;
import com.alibaba.ververica.connectors.hologres.jdbc.HologresJDBCWriter;
import com.alibaba.ververica.connectors.hologres.jdbc.copy.HologresJDBCCopyWriter;
import com.alibaba.ververica.connectors.hologres.sink.listener.HologresSchemaChangeListener;
import com.alibaba.ververica.connectors.hologres.utils.HologresUtils;
import com.alibaba.ververica.connectors.hologres.utils.JDBCUtils;
import com.alibaba.ververica.connectors.hologres.utils.SchemaUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;

import org.apache.flink.annotation.VisibleForTesting;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.configuration.ReadableConfig;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.api.ValidationException;
import org.apache.flink.table.connector.ChangelogMode;
import org.apache.flink.table.connector.sink.DynamicTableSink;
import org.apache.flink.table.connector.sink.EvolvingSinkFunctionProvider;
import org.apache.flink.table.connector.sink.SinkFunctionProvider;
import org.apache.flink.table.connector.sink.abilities.SupportsPartitioning;
import org.apache.flink.table.connector.sink.abilities.SupportsSchemaEvolutionWriting;
import org.apache.flink.table.connector.sink.evolution.SchemaChangeListener;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.data.SinkRecord;
import org.apache.flink.table.types.inference.TypeNormalization;
import org.apache.flink.types.RowKind;
import org.apache.flink.util.Preconditions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Hologres table sink. */
public class HologresDynamicTableSink
        implements DynamicTableSink, SupportsSchemaEvolutionWriting, SupportsPartitioning {

    private static final Logger LOG = LoggerFactory.getLogger(HologresDynamicTableSink.class);

    /**
     * Set only by applySchemaEvolution; it selects the SinkRecord writer path in
     * getSinkRuntimeProvider.
     */
    private boolean enableSchemaEvolution = false;
    /**
     * Set only by applyStaticPartition; it turns on partition-table creation and the partition key
     * check.
     */
    private boolean enableStaticPartition = false;
    private boolean enableTypeNormalization;
    /**
     * f0 holds the static partition column name and f1 its value; both stay null until
     * applyStaticPartition runs.
     */
    private final Tuple2<String, String> partitionInfo;

    private final String sqlTableName;
    private final TableSchema tableSchema;
    private final ReadableConfig tableProperties;
    private final ReadableConfig configuration;
    private final HologresConnectionParam connectionParam;
    /**
     * True when the SDK mode is JDBC_COPY; this narrows the changelog mode and selects the COPY
     * writer.
     */
    private boolean jdbcCopy;
    private boolean enablePartialInsert;

    public HologresDynamicTableSink(
            String sqlTableName,
            TableSchema schema,
            ReadableConfig tableConfig,
            ReadableConfig configuration) {
        this.sqlTableName = sqlTableName;
        this.tableSchema = Preconditions.checkNotNull(schema);
        this.tableProperties = Preconditions.checkNotNull(tableConfig);
        this.connectionParam = new HologresConnectionParam(tableProperties, configuration);
        this.partitionInfo = new Tuple2<>();
        this.jdbcCopy = SDKMode.JDBC_COPY == HologresUtils.getSDKMode(tableProperties);
        this.enableTypeNormalization = connectionParam.isEnableTypeNormalization();
        this.enablePartialInsert = connectionParam.isEnablePartialInsert();
        this.configuration = configuration;
    }

    @Override
    public ChangelogMode getChangelogMode(ChangelogMode requestedMode) {
        // COPY mode declares only INSERT and UPDATE_AFTER, so no deletes or update-befores are
        // requested from the planner; every other mode declares upsert.
        if (jdbcCopy) {
            return ChangelogMode.newBuilder()
                    .addContainedKind(RowKind.INSERT)
                    .addContainedKind(RowKind.UPDATE_AFTER)
                    .build();
        }
        return ChangelogMode.upsert();
    }

    @Override
    public SinkRuntimeProvider getSinkRuntimeProvider(Context context) {

        // An empty array means no partial column list. It stays empty when the context is null,
        // partial insert is off or no target columns are given.
        Integer[] targetColumnIndexs = new Integer[0];
        if (Objects.nonNull(context)) {
            Optional<int[][]> targetColumns = context.getTargetColumns();
            if (enablePartialInsert && targetColumns.isPresent()) {
                targetColumnIndexs = new Integer[targetColumns.get().length];
                for (int i = 0; i < targetColumns.get().length; i++) {
                    int[] column = targetColumns.get()[i];
                    // Each target column path must be one top-level index. For example, paths
                    // {{0},{2}} become [0, 2], while a nested path such as {1, 0} is rejected
                    // here.
                    if (column.length != 1) {
                        throw new ValidationException(
                                "Hologres sink table doesn’t support nested columns when enabling partial insert.");
                    }
                    targetColumnIndexs[i] = column[0];
                }
            }
        }

        if (enableStaticPartition) {
            // With a static partition, the connection is told to create the child partition table
            // when it is missing; this changes the shared connectionParam before any writer is
            // built from it.
            connectionParam.setCreateMissingPartTable(true);
        }

        if (enableSchemaEvolution) {
            AbstractHologresWriter<SinkRecord> sinkRecordWriter =
                    HologresJDBCWriter.createSinkRecordWriter(connectionParam, tableSchema);
            Integer parallelism = tableProperties.get(HologresConfigs.SINK_PARALLELISM);
            return EvolvingSinkFunctionProvider.of(
                    new HologresEvolutionSinkFunction(connectionParam, sinkRecordWriter),
                    parallelism);
        } else {
            // Reads the schema of the physical Hologres table through the connection; the
            // partition check and both RowData writers use it.
            HologresTableSchema hologresTableSchema = HologresTableSchema.get(connectionParam);
            // The Hologres table must be partitioned on exactly the key given in the static
            // partition. For example, PARTITION (ds='x') passes only if the Hologres partition
            // column is ds; a table with no partition column fails earlier.
            if (enableStaticPartition) {
                String partitionColumnName = hologresTableSchema.getPartitionColumnName();
                if (partitionColumnName == null) {
                    throw new ValidationException(
                            String.format(
                                    "hologres table %s is not a partition parent table!",
                                    hologresTableSchema.get().getTableName()));
                } else if (!partitionColumnName.equals(partitionInfo.f0)) {
                    throw new ValidationException(
                            String.format(
                                    "Partition key in hologres physical table %s is not consistent with flink DDL, partition key in hologres table is [%s], flink DDL is [%s].",
                                    hologresTableSchema.get().getTableName(),
                                    partitionColumnName,
                                    partitionInfo.f0));
                }
            }
            AbstractHologresWriter<RowData> rowDataWriter;
            if (jdbcCopy) {
                // COPY mode refuses a partition parent table, so a static-partition write in COPY
                // mode fails here.
                if (hologresTableSchema.get().isPartitionParentTable()) {
                    throw new ValidationException(
                            "Hologres jdbc copy mode does not support write parent table.");
                }
                if (connectionParam.isBulkLoad()) {
                    // Primary keys only raise a warning; the bulk load writer is still built.
                    if (HologresTableSchema.get(connectionParam).get().getPrimaryKeys().length > 0) {
                        LOG.warn(
                                "Hologres bulk load mode is recommended to write a table without primary key.");
                    }
                }
                final int numFrontends =
                        JDBCUtils.getNumberFrontends(connectionParam.getJdbcOptions());
                // Picks a random starting frontend offset, reduced modulo numFrontends. When no
                // frontends are reported, the offset is 0 and no modulo by zero happens.
                final int frontendOffset =
                        numFrontends > 0 ? Math.abs(new Random().nextInt()) % numFrontends : 0;
                rowDataWriter =
                        HologresJDBCCopyWriter.createRowDataWriter(
                                connectionParam,
                                tableSchema,
                                hologresTableSchema,
                                targetColumnIndexs,
                                numFrontends,
                                frontendOffset);
            } else {
                rowDataWriter =
                        HologresJDBCWriter.createRowDataWriter(
                                connectionParam,
                                tableSchema,
                                hologresTableSchema,
                                targetColumnIndexs);
            }
            // The chosen writer is wrapped in HologresSinkFunction; no parallelism is passed on
            // this path, unlike the evolution path.
            return SinkFunctionProvider.of(
                    new HologresSinkFunction(connectionParam, rowDataWriter));
        }
    }

    @Override
    public DynamicTableSink copy() {
        // The constructor rebuilds connectionParam and the partial insert flag from the same
        // config. Flags and the partition set after construction are copied by hand.
        HologresDynamicTableSink copiedSink =
                new HologresDynamicTableSink(
                        sqlTableName, tableSchema, tableProperties, configuration);
        copiedSink.enableSchemaEvolution = this.enableSchemaEvolution;
        copiedSink.enableStaticPartition = this.enableStaticPartition;
        copiedSink.enableTypeNormalization = this.enableTypeNormalization;
        copiedSink.jdbcCopy = this.jdbcCopy;
        // Copies the partition values into the new sink's own Tuple2 instead of sharing this
        // instance.
        copiedSink.partitionInfo.setFields(partitionInfo.f0, partitionInfo.f1);
        return copiedSink;
    }

    @Override
    public String asSummaryString() {
        // Produces the summary, for example "Hologres-orders" for a table named orders.
        return "Hologres-" + this.sqlTableName;
    }

    @Override
    public void applySchemaEvolution() {
        this.enableSchemaEvolution = true;
    }

    @Override
    public Optional<SchemaChangeListener> getSchemaChangeListener() {
        // The listener gets the JDBC options and the type normalizations, which are empty unless
        // type normalization is enabled.
        return Optional.of(
                new HologresSchemaChangeListener(
                        JDBCUtils.getJDBCOptions(tableProperties), getTypeNormalizations()));
    }

    @Override
    public void applyStaticPartition(Map<String, String> partition) {
        // Exactly one partition column is accepted; an empty map or a multi-column map is
        // rejected.
        if (partition.size() != 1) {
            throw new RuntimeException(
                    "Hologres partition table only support one column as the partition key for now.");
        }
        this.enableStaticPartition = true;
        // Because of the size check, this loop runs once and fills both tuple fields.
        partition.forEach(
                (key, value) -> {
                    partitionInfo.f0 = key;
                    partitionInfo.f1 = value;
                });
    }

    public List<TypeNormalization> getTypeNormalizations() {
        // Returns the schema normalizations only when enabled; otherwise it returns an immutable
        // empty list.
        return enableTypeNormalization
                ? SchemaUtils.getTypeNormalizations()
                : Collections.emptyList();
    }

    @VisibleForTesting
    public HologresConnectionParam getConnectionParam() {
        return this.connectionParam;
    }
}
