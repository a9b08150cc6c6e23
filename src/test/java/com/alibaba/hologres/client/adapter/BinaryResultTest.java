package com.alibaba.hologres.client.adapter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The result holders over the stand-in row format. */
public class BinaryResultTest {

	/** A row set in the stand-in's format: row count, then each field's length (-1 for null) and bytes. */
	private static byte[] rowSet(String[]... rows) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(rows.length);
		for (String[] row : rows) {
			for (String field : row) {
				out.writeInt(field == null ? -1 : field.length());
				out.write(field == null ? new byte[0] : field.getBytes(StandardCharsets.UTF_8));
			}
		}
		return bytes.toByteArray();
	}

	@Test
	public void testRows() throws IOException {
		String[] first = {"a", null, ""};
		String[] second = {"xyz", "b", null};
		byte[] data = rowSet(first, second);

		List<byte[]> rows = new table_read_batch_result(data, 3).toMultiBytes();
		assertEquals(2, rows.size());
		assertArrayEquals(rowSet(first), rows.get(0));
		assertArrayEquals(rowSet(second), rows.get(1));
		assertArrayEquals(rowSet(second), new table_read_batch_result(rows.get(1), 3).toMultiBytes().get(0));
		assertNull(new table_read_batch_result(null, 3).toMultiBytes());

		table_scan_result scan = new table_scan_result(data, true);
		assertTrue(scan.getHasNext());
		assertEquals(2, scan.toMultiBinaryRow(3).size());
		assertArrayEquals(rowSet(first), scan.toMultiBinaryRow(3).get(0).serializeToBytes());
	}
}
