/*
 * Converts sink records of any schema version into the Hologres record type, using a converter
 * built for the highest schema id seen so far. open must run first so the schema client exists. A
 * record with a newer schema id rebuilds the cached converter. A record with an older id is
 * projected onto the newest schema before conversion, and a record at the current id passes
 * through unchanged. Primary-key conversion follows the same rules.
 */
package com.alibaba.ververica.connectors.hologres.api.table;

import com.alibaba.hologres.client.model.Column;
import com.alibaba.ververica.connectors.hologres.api.HologresRecordConverter;
import com.alibaba.ververica.connectors.hologres.api.HologresTableSchema;
import com.alibaba.ververica.connectors.hologres.config.HologresConnectionParam;
import com.alibaba.ververica.connectors.hologres.jdbc.HologresJDBCRecordReader;
import com.alibaba.ververica.connectors.hologres.jdbc.HologresJDBCRecordWriter;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.api.constraints.UniqueConstraint;
import org.apache.flink.table.data.ColumnSpec;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.data.SchemaSpec;
import org.apache.flink.table.data.SinkRecord;
import org.apache.flink.table.evolution.SchemaClient;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.logical.LogicalType;

/**
 * Record converter support schema evolution. It will convert anyone schemaId record of blink
 * to the insert schemaId record of hologres.
 */
public class HologresSinkRecordConverter<T> implements HologresRecordConverter<SinkRecord, T> {
	private static final long serialVersionUID = -746676233511655884L;

	private final HologresConnectionParam param;
	/**
	 * Primary-key column names mapped to their types in the original table schema;
	 * buildJdbcConverter uses these types instead of the record's own types.
	 */
	private final Map<String, LogicalType> pks;

	private HologresRowDataConverter<T> hologresRowDataConverter;
	/**
	 * Starts at -1, so the first record with a schema id of 0 or more builds the first converter.
	 */
	private int maxSchemaId = -1;

	private SchemaClient schemaClient;

	public HologresSinkRecordConverter(HologresConnectionParam param, TableSchema originSchema) {
		this.param = param;
		this.pks = new HashMap<>();
		// Leaves the map empty when the table has no primary key; a key column missing from the
		// schema throws IllegalArgumentException.
		originSchema.getPrimaryKey().map(UniqueConstraint::getColumns).orElse(Collections.emptyList()).forEach(
				name ->
						pks.put(
								name,
								originSchema.getFieldDataType(name).orElseThrow(IllegalArgumentException::new).getLogicalType()
						)
		);
	}

	@Override
	public void open(RuntimeContext runtimeContext) {
		schemaClient = SchemaClient.of(runtimeContext);
	}

	@Override
	public T convertFrom(SinkRecord record) {
		try {
			int recordSchemaId = record.getSchemaId();
			RowData rowData;
			// Example: with maxSchemaId 3, a record with id 2 is projected from schema 2 to 3, a
			// record with id 5 raises the max to 5 and rebuilds the converter, and a record with
			// id 3 is used as is.
			if (recordSchemaId < maxSchemaId) {
				Function<RowData, RowData> rowProjection = schemaClient.createProjection(record.getTablePath(), recordSchemaId, maxSchemaId);
				rowData = rowProjection.apply(record.getRow());
			} else if (recordSchemaId > maxSchemaId) {
				maxSchemaId = recordSchemaId;
				SchemaSpec recordSchemaSpec = schemaClient.getSchemaSpec(record.getTablePath(), recordSchemaId);
				this.hologresRowDataConverter = getRecordConverterBySchemaSpec(recordSchemaSpec);
				rowData = record.getRow();
			} else {
				rowData = record.getRow();
			}
			return hologresRowDataConverter.convertFrom(rowData);
		} catch (IOException e) {
			// Schema client failures are rethrown unchecked because the interface method declares
			// no checked exception.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds a JDBC reader over the spec's field names and a writer for the connection, then wires
	 * each spec column to its Hologres column.
	 */
	public HologresRowDataConverter<T> getRecordConverterBySchemaSpec(SchemaSpec schemaSpec) {
		TableSchema tableSchema = TableSchema.builder()
				.fields(schemaSpec.getColumnNames().toArray(new String[0]), schemaSpec.getColumnDataTypes().toArray(new DataType[0]))
				.build();

		HologresTableSchema hologresTableSchema = HologresTableSchema.get(this.param);
		return buildJdbcConverter(
				schemaSpec,
				hologresTableSchema,
				(RowDataReader<T>) new HologresJDBCRecordReader(param, tableSchema.getFieldNames(), hologresTableSchema),
				(RowDataWriter<T>) new HologresJDBCRecordWriter(param)
		);
	}

	@Override
	public SinkRecord convertTo(T record) {
		// Only the direction toward Hologres is supported.
		throw new UnsupportedOperationException(String.format("Converting hologres record %s to SinkRecord is unsupported now.", record));
	}

	@Override
	public T convertToPrimaryKey(SinkRecord record) {
		// convertFrom builds a newer schema's converter; older rows are projected as there
		try {
			// A record newer than any seen so far must first rebuild the converter; the converted
			// result of that call is discarded.
			if (record.getSchemaId() > maxSchemaId) {
				convertFrom(record);
			}
			return hologresRowDataConverter.convertToPrimaryKey(record.getSchemaId() < maxSchemaId
					? schemaClient.createProjection(record.getTablePath(), record.getSchemaId(), maxSchemaId).apply(record.getRow()) : record.getRow());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds one getter, writer and reader for each column, in the order the record schema lists
	 * them.
	 */
	private HologresRowDataConverter<T> buildJdbcConverter(
			SchemaSpec recordSchema,
			HologresTableSchema hologresTableSchema,
			RowDataReader<T> rowDataReader,
			RowDataWriter<T> rowDataWriter) {
		RowData.FieldGetter[] fieldGetters = new RowData.FieldGetter[recordSchema.getColumnCount()];
		RowDataWriter.FieldWriter[] fieldWriters = new RowDataWriter.FieldWriter[recordSchema.getColumnCount()];
		RowDataReader.FieldReader<T>[] fieldReaders = new RowDataReader.FieldReader[recordSchema.getColumnCount()];
		Map<String, Integer> columnNamesToIndex = new HashMap<>();
		for (int i = 0; i < recordSchema.getColumnCount(); i++) {
			ColumnSpec columnSpec = recordSchema.getColumns().get(i);
			// The getter reads position i of the incoming row, using the type from the record
			// schema.
			fieldGetters[i] = RowData.createFieldGetter(columnSpec.getDataType().getLogicalType(), i);
			LogicalType fieldTypeInSink;
			// Key columns take the original table's type, so key values convert the same way
			// whatever the record's schema version.
			if (pks.containsKey(columnSpec.getName())) {
				fieldTypeInSink = pks.get(columnSpec.getName());
			} else {
				fieldTypeInSink = columnSpec.getDataType().getLogicalType();
			}
			// fixme: get folded type ? e.g text --> varchar .
			int columnIndexInHologres = hologresTableSchema.get().getColumnIndex(columnSpec.getName());
			Column hologresColumn = hologresTableSchema.get().getColumn(columnIndexInHologres);
			// The writer targets the column's position in the Hologres table, which can differ
			// from its position i in the record.
			fieldWriters[i] = RowDataWriter.createFieldWriter(
					fieldTypeInSink,
					hologresColumn.getType(),
					hologresColumn.getTypeName(),
					rowDataWriter,
					columnIndexInHologres,
					param.getJdbcOptions().getDelimiter(),
					param.isTimestampConvertingLegacy());
			// The reader, unlike the writer, uses the record position i.
			fieldReaders[i] = RowDataReader.createFieldReader(
					fieldTypeInSink,
					hologresColumn.getType(),
					hologresColumn.getTypeName(),
					rowDataReader, i, param.isTimestampConvertingLegacy());
			// Maps each column name to its position in the record schema; the map is passed to the
			// converter.
			columnNamesToIndex.put(columnSpec.getName(), i);
		}
		return new HologresRowDataConverter<>(
				fieldGetters,
				fieldWriters,
				fieldReaders,
				recordSchema.getColumnNames().toArray(new String[0]),
				columnNamesToIndex,
				rowDataReader,
				rowDataWriter
		);
	}
}
