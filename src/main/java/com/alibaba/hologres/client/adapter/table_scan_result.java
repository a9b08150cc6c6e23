/*
 * Wraps one scan response: a serialized row set plus a flag telling whether more rows follow.
 */
package com.alibaba.hologres.client.adapter;

import java.util.ArrayList;
import java.util.List;

import shaded.blackholeclientjni.com.alibaba.blink.dataformat.BinaryRow;
import shaded.blackholeclientjni.com.alibaba.blink.dataformat.BinaryRowSet;

public class table_scan_result {
	private byte[] data;
	private boolean hasNext;

	public table_scan_result(byte[] _data, boolean _hasNext) {
		data = _data;
		hasNext = _hasNext;
	}

	/**
	 * The field count comes from the caller, not from the stored data; the set is deserialized and
	 * its rows are returned in their stored order.
	 */
	public List<BinaryRow> toMultiBinaryRow(int fieldCount) {
		BinaryRowSet rowset = new BinaryRowSet(fieldCount);
		rowset.Deserialize(data);
		List<BinaryRow> ret = new ArrayList<BinaryRow>((int) rowset.size());
		for (int i = 0; i < rowset.size(); ++i) {
			ret.add(rowset.GetRow(i));
		}
		return ret;
	}

	public boolean getHasNext() {
		return hasNext;
	}
}
