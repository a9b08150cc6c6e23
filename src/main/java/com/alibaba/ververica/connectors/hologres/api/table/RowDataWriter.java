/*
 * Defines how a Hologres record is built column by column, and builds field writers that turn
 * Flink's internal field values into Java objects before handing them to setField.
 */
package com.alibaba.ververica.connectors.hologres.api.table;

import java.io.Serializable;
import java.sql.Types;
import java.util.regex.Pattern;

import org.apache.flink.table.data.conversion.*;
import org.apache.flink.table.types.logical.LogicalType;
import org.apache.flink.table.types.utils.TypeConversions;

/** Builds a Hologres record column by column. */
public interface RowDataWriter<T> extends Serializable {

	T newRecord();

	void setField(int columnIndex, Object value);

	String[] getPrimaryKeys();

	interface FieldWriter extends Serializable {
		void writeValue(Object value);
	}

	/** Writes internal values as Java ones; a STRING into an array column split by the delimiter. */
	static <T> FieldWriter createFieldWriter(
			LogicalType fieldType, int hologresType, String hologresTypeName, RowDataWriter<T> writer,
			int columnIndex, String delimiter, boolean timestampConvertingLegacy) {
		DataStructureConverter<Object, Object> converter = converter(fieldType);
		return value -> {
			Object v = converter.toExternalOrNull(value);
			// Only a STRING bound for an array column is split, on the delimiter taken literally
			// and keeping empty parts: "a,,b," with "," gives "a", "", "b", "".
			writer.setField(columnIndex, v instanceof String && hologresType == Types.ARRAY ? ((String) v).split(Pattern.quote(delimiter), -1) : v);
		};
	}

	static DataStructureConverter<Object, Object> converter(LogicalType type) {
		DataStructureConverter<Object, Object> converter = DataStructureConverters.getConverter(TypeConversions.fromLogicalToDataType(type));
		// A converter has to be opened with a class loader before toExternal or toInternal is
		// called on it.
		converter.open(RowDataWriter.class.getClassLoader());
		return converter;
	}
}
