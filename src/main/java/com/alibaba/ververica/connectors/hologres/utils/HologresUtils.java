/*
 * Reads the write mode from the table options, falling back to JDBC when it is unset.
 */
package com.alibaba.ververica.connectors.hologres.utils;

import com.alibaba.ververica.connectors.hologres.config.*;

import org.apache.flink.configuration.ReadableConfig;

/** Helpers over the connector's options. */
public class HologresUtils {
	public static SDKMode getSDKMode(ReadableConfig properties) {
		return properties.get(HologresConfigs.SDK_MODE);
	}
}
