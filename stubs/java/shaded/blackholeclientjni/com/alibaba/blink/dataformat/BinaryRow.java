package shaded.blackholeclientjni.com.alibaba.blink.dataformat;

import java.nio.ByteBuffer;

/** Stand-in for the binary client's row: the bytes of each field, null for a null field. */
public class BinaryRow {
	private final byte[][] fields;

	BinaryRow(byte[][] fields) {
		this.fields = fields;
	}

	/** Writes the row back as a one-row set in {@link BinaryRowSet}'s format. */
	public byte[] serializeToBytes() {
		int size = 4;
		for (byte[] field : fields) {
			size += 4 + (field == null ? 0 : field.length);
		}
		ByteBuffer out = ByteBuffer.allocate(size).putInt(1);
		for (byte[] field : fields) {
			if (field == null) {
				out.putInt(-1);
			} else {
				out.putInt(field.length).put(field);
			}
		}
		return out.array();
	}
}
