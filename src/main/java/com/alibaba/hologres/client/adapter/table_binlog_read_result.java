/*
 * Holds one binlog read response: the raw bytes, the next binlog LSN, and the shard id.
 */
package com.alibaba.hologres.client.adapter;

public class table_binlog_read_result {
	public byte[] data;
	public long next_binlog_lsn;
	public long shard_id;
	
	public table_binlog_read_result(byte[] _data, long _next_binlog_lsn, long _shard_id) {
		data = _data;
		next_binlog_lsn = _next_binlog_lsn;
		shard_id = _shard_id;
	}
	
	public byte[] getBytes() {
		return data;
	}
}
