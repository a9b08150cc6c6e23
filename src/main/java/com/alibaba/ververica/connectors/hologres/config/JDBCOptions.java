package com.alibaba.ververica.connectors.hologres.config;

import java.io.Serializable;

import org.apache.flink.configuration.*;

import static com.alibaba.ververica.connectors.hologres.config.HologresConfigs.*;

/** Where and as whom to connect, and the table to write, read from the table's options. */
public class JDBCOptions implements Serializable {
	protected final Configuration options;

	public JDBCOptions(ReadableConfig properties) {
		this.options = Configuration.fromMap(properties.toMap());
	}

	public String getEndpoint() {
		return options.get(ENDPOINT);
	}

	public String getDatabase() {
		return options.get(DATABASE);
	}

	public String getTable() {
		return options.get(TABLE);
	}

	public String getUsername() {
		return options.get(USERNAME);
	}

	public String getPassword() {
		return options.get(PASSWORD);
	}

	public String getDelimiter() {
		return options.get(ARRAY_DELIMITER);
	}
}
