package org.apache.flink.table.types.inference;

import org.apache.flink.table.types.logical.LogicalType;

/** Stand-in for the engine's type normalization: a type it applies to gets normalized. */
public interface TypeNormalization {

	LogicalType normalize(LogicalType type);
}
