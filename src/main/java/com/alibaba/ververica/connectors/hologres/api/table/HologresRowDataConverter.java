package com.alibaba.ververica.connectors.hologres.api.table;

import com.alibaba.ververica.connectors.hologres.api.HologresRecordConverter;

import java.util.Map;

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
		T record = rowDataWriter.newRecord();
		for (int i = 0; i < fieldWriters.length; i++) {
			fieldWriters[i].writeValue(fieldGetters[i].getFieldOrNull(row));
		}
		return record;
	}

	@Override
	public RowData convertTo(T record) {
		GenericRowData row = new GenericRowData(fieldReaders.length);
		for (int i = 0; i < fieldReaders.length; i++) {
			row.setField(i, fieldReaders[i].readValue(record));
		}
		return row;
	}

	/** Converts the key fields alone, which an older schema's row holds at the same positions. */
	@Override
	public T convertToPrimaryKey(RowData row) {
		T record = rowDataWriter.newRecord();
		for (String key : rowDataWriter.getPrimaryKeys()) {
			int i = columnNamesToIndex.get(key);
			fieldWriters[i].writeValue(fieldGetters[i].getFieldOrNull(row));
		}
		return record;
	}
}
