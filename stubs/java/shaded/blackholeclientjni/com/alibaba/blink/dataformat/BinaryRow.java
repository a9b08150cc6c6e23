package shaded.blackholeclientjni.com.alibaba.blink.dataformat;

/** Stand-in for the binary client's row: its bytes as a {@link BinaryRowSet} of one row. */
public record BinaryRow(byte[] serializeToBytes) {
}
