package com.alibaba.hologres.client.model;

import java.io.Serializable;

/** Stand-in for the Hologres client's column: name, java.sql.Types type and type name (int4, _text...). */
public class Column implements Serializable {
	private final String name;
	private final int type;
	private final String typeName;

	public Column(String name, int type, String typeName) {
		this.name = name;
		this.type = type;
		this.typeName = typeName;
	}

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
