package com.alibaba.ververica.connectors.hologres.utils;

import java.util.List;

import org.apache.flink.table.types.inference.TypeNormalization;
import org.apache.flink.table.types.logical.*;

/** Schema helpers. */
public class SchemaUtils {
	/** Integers to BIGINT, FLOAT to DOUBLE, CHAR and VARCHAR to STRING. */
	public static List<TypeNormalization> getTypeNormalizations() {
		return List.of(
				t -> t.is(LogicalTypeFamily.INTEGER_NUMERIC) ? new BigIntType(t.isNullable()) : t,
				t -> t.is(LogicalTypeRoot.FLOAT) ? new DoubleType(t.isNullable()) : t,
				t -> t.is(LogicalTypeFamily.CHARACTER_STRING) ? new VarCharType(t.isNullable(), VarCharType.MAX_LENGTH) : t);
	}
}
