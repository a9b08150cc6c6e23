/*
 * Wraps the raw bytes of a single read response.
 */
package com.alibaba.hologres.client.adapter;

public class table_read_result {
	private byte[] data;

	public table_read_result(byte[] _data) {
		data = _data;
	}

	public byte[] getBytes() {
		return data;
	}
}
