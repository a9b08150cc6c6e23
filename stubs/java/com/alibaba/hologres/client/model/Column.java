package com.alibaba.hologres.client.model;

import java.io.Serializable;

/** Stand-in for the Hologres client's column: name, java.sql.Types type, type name (int4, _text...). */
public record Column(String name, int type, String typeName) implements Serializable {
	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public String getTypeName() {
		return typeName;
	}
}
