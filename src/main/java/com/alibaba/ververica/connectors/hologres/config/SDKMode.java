package com.alibaba.ververica.connectors.hologres.config;

/** How the sink writes: JDBC statements or COPY. */
public enum SDKMode {
	JDBC,
	JDBC_COPY
}
