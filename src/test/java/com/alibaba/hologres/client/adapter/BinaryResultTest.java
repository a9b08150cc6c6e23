package com.alibaba.hologres.client.adapter;

import java.io.*;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The result holders over the stand-in's row format. */
public class BinaryResultTest {
	private static byte[] rowSet(String[]... rows) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(rows.length);
		for (String[] row : rows) {
			for (String field : row) {
				out.writeInt(field == null ? -1 : field.length());
				out.writeBytes(field == null ? "" : field);
			}
		}
		return bytes.toByteArray();
	}

	@Test
	public void testRows() throws IOException {
		String[] first = {"a", null, ""};
		String[] second = {"xyz", "b", null};
		List<byte[]> rows = new table_read_batch_result(rowSet(first, second), 3).toMultiBytes();
		assertArrayEquals(rowSet(first), rows.get(0));
		assertArrayEquals(rowSet(second), new table_read_batch_result(rows.get(1), 3).toMultiBytes().get(0));
		assertEquals(2, rows.size());
		assertNull(new table_read_batch_result(null, 3).toMultiBytes());

		table_scan_result scan = new table_scan_result(rowSet(first, second), true);
		assertTrue(scan.getHasNext());
		assertArrayEquals(rowSet(second), scan.toMultiBinaryRow(3).get(1).serializeToBytes());
	}
}
