package shaded.blackholeclientjni.com.alibaba.blink.dataformat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the binary client's rows: an int row count, then per field an int length (-1: null) and bytes. */
public class BinaryRowSet {
	private final int fieldCount;
	private final List<BinaryRow> rows = new ArrayList<>();

	public BinaryRowSet(int fieldCount) {
		this.fieldCount = fieldCount;
	}

	public void Deserialize(byte[] data) {
		ByteBuffer in = ByteBuffer.wrap(data);
		for (int n = in.getInt(); n > 0; n--) {
			int start = in.position();
			for (int i = 0; i < fieldCount; i++) {
				int length = in.getInt();
				in.position(in.position() + Math.max(length, 0));
			}
			rows.add(new BinaryRow(ByteBuffer.allocate(4 + in.position() - start).putInt(1).put(data, start, in.position() - start).array()));
		}
	}

	public long size() {
		return rows.size();
	}

	public BinaryRow GetRow(int i) {
		return rows.get(i);
	}
}
