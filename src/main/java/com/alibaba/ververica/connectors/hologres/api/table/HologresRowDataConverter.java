/*
 * Turns a Flink row into a Hologres record by passing each field's value through a per-column
 * writer into a fresh record, and turns a record back into a row through per-field readers.
 */
package com.alibaba.ververica.connectors.hologres.api.table;

import com.alibaba.ververica.connectors.hologres.api.HologresRecordConverter;

import java.util.Map;
import java.util.stream.*;

import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.table.data.*;

/** Converts between rows and Hologres records field by field. */
public record HologresRowDataConverter<T>(RowData.FieldGetter[] fieldGetters, RowDataWriter.FieldWriter[] fieldWriters,
		RowDataReader.FieldReader<T>[] fieldReaders, String[] fieldNames, Map<String, Integer> columnNamesToIndex,
		RowDataReader<T> rowDataReader, RowDataWriter<T> rowDataWriter) implements HologresRecordConverter<RowData, T> {

	@Override
	public void open(RuntimeContext runtimeContext) {
	}

	@Override
	public T convertFrom(RowData row) {
		return write(row, IntStream.range(0, fieldWriters.length));
	}

	@Override
	public RowData convertTo(T record) {
		return GenericRowData.of(Stream.of(fieldReaders).map(reader -> reader.readValue(record)).toArray());
	}

	/** Converts the key fields alone. */
	@Override
	public T convertToPrimaryKey(RowData row) {
		// Key names are mapped to row positions, so with keys [id] and id at position 0 only field
		// 0 is written; a key missing from columnNamesToIndex unboxes null and throws
		// NullPointerException.
		return write(row, Stream.of(rowDataWriter.getPrimaryKeys()).mapToInt(columnNamesToIndex::get));
	}

	private T write(RowData row, IntStream fields) {
		// Writers built by createFieldWriter fill whatever record their RowDataWriter last
		// created, so newRecord has to run before them.
		T record = rowDataWriter.newRecord();
		fields.forEach(i -> fieldWriters[i].writeValue(fieldGetters[i].getFieldOrNull(row)));
		return record;
	}
}
