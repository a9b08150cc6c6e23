package com.alibaba.hologres.client.model;

import java.io.Serializable;

/** Stand-in for the Hologres client's column: name, java.sql.Types type, type name (int4, _text...). */
public record Column(String getName, int getType, String getTypeName) implements Serializable {
}
