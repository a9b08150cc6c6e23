package com.alibaba.ververica.connectors.hologres.config;

import java.io.Serializable;

import org.apache.flink.configuration.*;

/** Where and as whom to connect, and the table to write, read from the table's options. */
public class JDBCOptions implements Serializable {
	protected final Configuration options;

	public JDBCOptions(ReadableConfig properties) {
		this.options = Configuration.fromMap(properties.toMap());
	}

	public String getEndpoint() {
		return options.get(HologresConfigs.ENDPOINT);
	}

	public String getDatabase() {
		return options.get(HologresConfigs.DATABASE);
	}

	public String getTable() {
		return options.get(HologresConfigs.TABLE);
	}

	public String getUsername() {
		return options.get(HologresConfigs.USERNAME);
	}

	public String getPassword() {
		return options.get(HologresConfigs.PASSWORD);
	}

	public String getDelimiter() {
		return options.get(HologresConfigs.ARRAY_DELIMITER);
	}
}
