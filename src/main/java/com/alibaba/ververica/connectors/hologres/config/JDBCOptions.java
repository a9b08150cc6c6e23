package com.alibaba.ververica.connectors.hologres.config;

import java.io.Serializable;

import org.apache.flink.configuration.*;

import static com.alibaba.ververica.connectors.hologres.config.HologresConfigs.*;

/** The table's options: where and as whom to connect, which table to write, how. */
public class JDBCOptions implements Serializable {
	protected final Configuration options;

	public JDBCOptions(ReadableConfig properties) {
		this.options = Configuration.fromMap(properties.toMap());
	}

	public <T> T get(ConfigOption<T> option) {
		return options.get(option);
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
