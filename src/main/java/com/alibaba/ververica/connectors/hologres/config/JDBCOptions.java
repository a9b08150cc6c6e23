package com.alibaba.ververica.connectors.hologres.config;

import org.apache.flink.configuration.*;

import static com.alibaba.ververica.connectors.hologres.config.HologresConfigs.*;

/** The table's options: where and as whom to connect, which table to write, how. */
public class JDBCOptions extends Configuration {

	public JDBCOptions(ReadableConfig properties) {
		super(Configuration.fromMap(properties.toMap()));
	}

	public String getEndpoint() {
		return get(ENDPOINT);
	}

	public String getTable() {
		return get(TABLE);
	}

	public String getDelimiter() {
		return get(ARRAY_DELIMITER);
	}
}
