package com.alibaba.ververica.connectors.hologres.utils;

import com.alibaba.ververica.connectors.hologres.config.HologresConfigs;
import com.alibaba.ververica.connectors.hologres.config.JDBCOptions;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.flink.configuration.ReadableConfig;

/** JDBC helpers. */
public class JDBCUtils {
	public static JDBCOptions getJDBCOptions(ReadableConfig properties) {
		return new JDBCOptions(properties.get(HologresConfigs.ENDPOINT), properties.get(HologresConfigs.DATABASE),
				properties.get(HologresConfigs.TABLE), properties.get(HologresConfigs.USERNAME),
				properties.get(HologresConfigs.PASSWORD), properties.get(HologresConfigs.ARRAY_DELIMITER));
	}

	/** The number of host:port entries in the endpoint. */
	public static int getNumberFrontends(JDBCOptions options) {
		return options.getEndpoint().split(",").length;
	}

	/** Connects to the endpoint, one or several host:port entries. */
	public static Connection createConnection(JDBCOptions options, String endpoint) throws SQLException {
		return DriverManager.getConnection("jdbc:postgresql://" + endpoint + "/" + options.getDatabase(),
				options.getUsername(), options.getPassword());
	}
}
