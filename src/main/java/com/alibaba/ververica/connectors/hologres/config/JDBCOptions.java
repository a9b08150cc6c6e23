package com.alibaba.ververica.connectors.hologres.config;

import java.io.Serializable;

/** Where and as whom to connect, and the table to write. */
public class JDBCOptions implements Serializable {
	private final String endpoint;
	private final String database;
	private final String table;
	private final String username;
	private final String password;
	private final String delimiter;

	public JDBCOptions(String endpoint, String database, String table, String username, String password, String delimiter) {
		this.endpoint = endpoint;
		this.database = database;
		this.table = table;
		this.username = username;
		this.password = password;
		this.delimiter = delimiter;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public String getDatabase() {
		return database;
	}

	public String getTable() {
		return table;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getDelimiter() {
		return delimiter;
	}
}
