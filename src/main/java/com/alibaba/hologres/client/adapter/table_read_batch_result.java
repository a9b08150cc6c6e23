/*
 * Holds a serialized row set and its field count, and splits it into one byte array per row on
 * demand.
 */
package com.alibaba.hologres.client.adapter;

import java.util.ArrayList;
import java.util.List;

import shaded.blackholeclientjni.com.alibaba.blink.dataformat.BinaryRowSet;

public class table_read_batch_result {
	private byte[] data;
	private int fieldCount;

	public table_read_batch_result(byte[] _data, int _fieldCount) {
		data = _data;
		fieldCount = _fieldCount;
	}

	/**
	 * Returns null when no data was given; otherwise deserializes the whole set once and
	 * reserializes each row on its own, keeping row order.
	 */
	public List<byte[]> toMultiBytes() {
		if (data == null) {
			return null;
		}
		BinaryRowSet rowset = new BinaryRowSet(fieldCount);
		rowset.Deserialize(data);
		List<byte[]> ret = new ArrayList<byte[]>((int) rowset.size());
		for (int i = 0; i < rowset.size(); ++i) {
			ret.add(rowset.GetRow(i).serializeToBytes());
		}
		return ret;
	}
}
