package com.alibaba.hologres.client.adapter;

import java.nio.ByteBuffer;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

/** The result holders over the stand-in's rows. */
public class BinaryResultTest {
	/** Row sets of two fields: "a" and null, then "xyz" and "". */
	private static final byte[] FIRST = ByteBuffer.allocate(13).putInt(1).putInt(1).put((byte) 'a').putInt(-1).array();
	private static final byte[] SECOND = ByteBuffer.allocate(15).putInt(1).putInt(3).put("xyz".getBytes()).putInt(0).array();

	@Test
	public void testRows() {
		byte[] both = ByteBuffer.allocate(24).putInt(2).put(FIRST, 4, 9).put(SECOND, 4, 11).array();
		List<byte[]> rows = new table_read_batch_result(both, 2).toMultiBytes();
		assertEquals(2, rows.size());
		assertArrayEquals(FIRST, rows.get(0));
		assertArrayEquals(SECOND, new table_read_batch_result(rows.get(1), 2).toMultiBytes().get(0));
		assertNull(new table_read_batch_result(null, 2).toMultiBytes());

		table_scan_result scan = new table_scan_result(both, true);
		assertTrue(scan.getHasNext());
		assertArrayEquals(SECOND, scan.toMultiBinaryRow(2).get(1).serializeToBytes());
	}
}
