/*
 * Builds JDBC options from table properties, counts the configured endpoints, and opens PostgreSQL
 * connections with the configured database and credentials.
 */
package com.alibaba.ververica.connectors.hologres.utils;

import com.alibaba.ververica.connectors.hologres.config.*;

import java.sql.*;

import org.apache.flink.configuration.ReadableConfig;

/** JDBC helpers. */
public class JDBCUtils {
	public static JDBCOptions getJDBCOptions(ReadableConfig properties) {
		return new JDBCOptions(properties);
	}

	public static int getNumberFrontends(JDBCOptions options) {
		// For example, "h1:5433,h2:5433" counts 2.
		return options.getEndpoint().split(",").length;
	}

	public static Connection createConnection(JDBCOptions options, String endpoint) throws SQLException {
		return DriverManager.getConnection("jdbc:postgresql://" + endpoint + "/" + options.get(HologresConfigs.DATABASE),
				options.get(HologresConfigs.USERNAME), options.get(HologresConfigs.PASSWORD));
	}
}
