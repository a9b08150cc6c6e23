package shaded.blackholeclientjni.com.alibaba.blink.dataformat;

import java.nio.ByteBuffer;
import java.util.*;

/** Stand-in for the binary client's row set: an int row count, then per field an int length (-1 for null) and bytes. */
public class BinaryRowSet {
	private final int fieldCount;
	private final List<BinaryRow> rows = new ArrayList<>();

	public BinaryRowSet(int fieldCount) {
		this.fieldCount = fieldCount;
	}

	public void Deserialize(byte[] data) {
		ByteBuffer in = ByteBuffer.wrap(data);
		for (int n = in.getInt(); n > 0; n--) {
			byte[][] fields = new byte[fieldCount][];
			for (int i = 0; i < fieldCount; i++) {
				int length = in.getInt();
				if (length >= 0) {
					fields[i] = new byte[length];
					in.get(fields[i]);
				}
			}
			rows.add(new BinaryRow(fields));
		}
	}

	public long size() {
		return rows.size();
	}

	public BinaryRow GetRow(int i) {
		return rows.get(i);
	}
}
