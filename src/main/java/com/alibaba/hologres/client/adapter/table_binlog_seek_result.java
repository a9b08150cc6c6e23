/*
 * Pairs a binlog LSN with its timestamp in microseconds, as returned by a seek.
 */
package com.alibaba.hologres.client.adapter;

public class table_binlog_seek_result {
	public long binlogLsn;
	public long binlogTimestampUs;
	
	public table_binlog_seek_result(long _binlogLsn, long _binlogTimestampUs) {
		binlogLsn = _binlogLsn;
		binlogTimestampUs = _binlogTimestampUs;
	}
}
