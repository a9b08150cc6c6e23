package shaded.blackholeclientjni.com.alibaba.blink.dataformat;

/** Stand-in for the binary client's row: a {@link BinaryRowSet} of one row. */
public class BinaryRow {
	private final byte[] bytes;

	BinaryRow(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] serializeToBytes() {
		return bytes;
	}
}
