package com.alibaba.ververica.connectors.hologres.api.table;

import java.io.Serializable;

import org.apache.flink.table.types.logical.LogicalType;

/** Reads the fields of a Hologres record. */
public interface RowDataReader<T> extends Serializable {

	Object getField(T record, int position);

	interface FieldReader<T> extends Serializable {
		Object readValue(T record);
	}

	/** Reads a value {@link RowDataWriter} wrote as Flink's internal value. */
	static <T> FieldReader<T> createFieldReader(
			LogicalType fieldType, int hologresType, String hologresTypeName, RowDataReader<T> reader,
			int position, boolean timestampConvertingLegacy) {
		var converter = RowDataWriter.converter(fieldType);
		return record -> converter.toInternalOrNull(reader.getField(record, position));
	}
}
