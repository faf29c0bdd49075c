/*
 * Reads, writes and shifts the 33-bit timestamps of MPEG-TS data in place, in the caller's arrays.
 * ptsDtsFlags checks a PES header at an offset and says which five-byte timestamp fields follow
 * it. shiftTimestamps then moves those fields by a delta through readTimestamp, wrapTimestamp and
 * writePtsAt. readPcr and writePcr handle the 33-bit field at bytes 6 to 10, and signedDelta turns
 * a wrapped difference into a signed step. Every method is static and keeps no state.
 */
package unnamed;

import java.util.List;

import kotlin.collections.ArraysKt;

/**
 * MPEG-TS timestamps: 33-bit PTS, DTS and PCR reads, writes and wraps, and the PES header hash
 * that the live ring's re-timing uses.
 */
public final class MpegTs {
    /**
     * Every element must be a byte[]. Any other type fails with ClassCastException in the loops.
     */
    public static final byte[] concat(List list) {
        // A single part is returned as is, not copied, so the result shares that array. An empty
        // list yields an empty array.
        if (list.size() == 1) {
            return (byte[]) list.get(0);
        }
        // The first pass sizes the result and the second copies the parts in list order. For
        // example, parts of 2 and 3 bytes give 5 bytes, with the second part starting at index 2.
        int total = 0;
        for (byte[] part : (List<byte[]>) list) {
            total += part.length;
        }
        byte[] result = new byte[total];
        int position = 0;
        for (byte[] part : (List<byte[]>) list) {
            System.arraycopy(part, 0, result, position, part.length);
            position += part.length;
        }
        return result;
    }

    /**
     * Shifts the first timestamp, and the second one too for header type 3, by delta modulo 2^33.
     * Header types -1 and 0 leave the packet untouched.
     */
    public static final void shiftTimestamps(int offset, long delta, byte[] packet) {
        // The PTS field starts nine bytes after offset and the DTS field five bytes after that,
        // ranges that ptsDtsFlags has already checked to fit within 188.
        int headerType = ptsDtsFlags(packet, offset);
        if (headerType >= 2) {
            int ptsOffset = offset + 9;
            // Example: a stored 8589934500 plus a delta of 200 is 8589934700, which wraps to 108
            // before it is written back.
            writePtsAt(ptsOffset, wrapTimestamp(readTimestamp(packet, ptsOffset) + delta), packet);
        }
        if (headerType == 3) {
            int dtsOffset = offset + 14;
            writePtsAt(dtsOffset, wrapTimestamp(readTimestamp(packet, dtsOffset) + delta), packet);
        }
    }

    // FNV-1a hash over the rest of a 188-byte packet, starting after the header data.
    public static int headerHash(byte[] packet, int offset) {
        int headerEnd = offset + 9;
        int position;
        // The byte at offset + 8 gives how many header bytes follow offset + 9, and these are
        // skipped. With no room left the hash is just the start value.
        if (headerEnd < 188) {
            position = headerEnd + (packet[offset + 8] & 0xff);
        } else {
            position = 188;
        }
        // 2166136261 as a signed int and the 32-bit FNV prime. The int overflow in the multiply is
        // meant, as Java wraps it.
        int hash = -2128831035;
        for (; position < 188; position++) {
            // Bytes are mixed in unsigned through & 0xff, so 0x80 counts as 128. Order matters, so
            // the same bytes in another order hash differently.
            hash = (hash ^ packet[position] & 0xff) * 16777619;
        }
        return hash;
    }

    // Wraps a value into the 33-bit timestamp range.
    public static long wrapTimestamp(long value) {
        // 8589934592 is 2^33. Java % keeps the dividend's sign, so the second add and modulo fold
        // negatives into range, e.g. -1 becomes 8589934591.
        return (value % 8589934592L + 8589934592L) % 8589934592L;
    }

    // Returns -1 if there is no valid header, otherwise 2 or 3 for the timestamp flags, or 0.
    public static int ptsDtsFlags(byte[] packet, int offset) {
        // Needs nine header bytes within 188, the 00 00 01 prefix, a byte at offset + 3 outside
        // the listed values, and the top two bits of offset + 6 equal to 10.
        if (offset + 9 > 188 ||
                ((int) packet[offset] != 0) ||
                ((int) packet[offset + 1] != 0) ||
                ((int) packet[offset + 2] != 1) ||
                ArraysKt.contains(new int[]{188, 190, 191, 240, 241, 242, 248, 255},
                        packet[offset + 3] & 0xFF) ||
                (packet[offset + 6] & 0xC0) != 0x80) {
            return -1;
        }

        // Flags 10 mean a PTS only and 11 mean a PTS and a DTS. Flags 00 and 01 fall through to 0.
        int flags = (packet[offset + 7] & 0xFF) >> 6;

        // Each type also needs room for its five or ten timestamp bytes inside 188, otherwise 0 is
        // returned.
        if (flags == 2 && offset + 14 <= 188) return 2;
        // Example: at offset 4, type 3 needs 23 bytes and passes. At offset 175 it needs 194, so 0
        // is returned even though the flags say 3.
        if (flags == 3 && offset + 19 <= 188) return 3;
        return 0;
    }

    // Reads the 33-bit timestamp stored in bytes 6 to 10.
    public static long readPcr(byte[] t) {
        // The top 32 bits come whole from bytes 6 to 9 and the lowest bit from the top of byte 10.
        // So bytes 6 to 9 at zero and byte 10 at 0x80 give 1.
        return (((long) (t[6] & 0xFF)) << 25) |
                (((long) (t[7] & 0xFF)) << 17) |
                (((long) (t[8] & 0xFF)) << 9) |
                (((long) (t[9] & 0xFF)) << 1) |
                (((long) (t[10] & 0xFF)) >> 7);
    }

    // Reads a 33-bit timestamp stored in five bytes at the given offset.
    public static long readTimestamp(byte[] buf, int offset) {
        // Takes 3 + 8 + 7 + 8 + 7 = 33 bits and drops the low marker bit of bytes 0, 2 and 4.
        return ((buf[offset] & 0xff) >> 1 & 7) * 1073741824L + ((long) (buf[offset + 1] & 0xff) << 22)
                + ((long) ((buf[offset + 2] & 0xff) >> 1) << 15) + ((long) (buf[offset + 3] & 0xff) << 7)
                + ((buf[offset + 4] & 0xff) >> 1);
    }

    /**
     * The result lies from -2^32 to 2^32 - 1, so a difference between two nearby timestamps keeps
     * its sign across the wrap, while 100 stays 100.
     */
    public static long signedDelta(long value) {
        long pts = wrapTimestamp(value);
        // Values from 2^32 upward count as negative, so 2^33 - 1 gives -1.
        return (pts >= 0x100000000L) ? pts - (1L << 33) : pts;
    }

    // Writes a timestamp into bytes 6 to 10.
    public static void writePcr(long pts, byte[] t) {
        // Inverse of readPtsField for non-negative values. Bit 0 goes to the top of byte 10 and
        // that byte's low seven bits are kept.
        t[6] = (byte) ((pts / (1L << 25)) & 0xFF);
        t[7] = (byte) ((pts / (1L << 17)) & 0xFF);
        t[8] = (byte) ((pts / (1L << 9)) & 0xFF);
        t[9] = (byte) ((pts / (1L << 1)) & 0xFF);
        t[10] = (byte) (((pts & 0x1L) << 7) | (t[10] & 0x7F));
    }

    // Writes a timestamp into five bytes at the given offset.
    public static void writePtsAt(int offset, long pts, byte[] buf) {
        // The & 7 drops any bits above the 33rd.
        int ptsHigh = (int) ((pts / (1L << 30)) & 0x07);
        // ptsLow holds bits 0 to 29, written as two 15-bit groups, each followed by a marker bit.
        long ptsLow = pts % (1L << 30);

        // Keeps the high nibble of the first byte and sets the marker bits that readPtsAt skips.
        buf[offset] = (byte) ((buf[offset] & 0xF0) | (ptsHigh << 1) | 0x01);
        // Example: 2^30 + 5 gives ptsHigh 1, so the first byte's low nibble is 3, and ptsLow 5, so
        // the last byte is 0x0B.
        buf[offset + 1] = (byte) ((ptsLow >> 22) & 0xFF);
        buf[offset + 2] = (byte) ((((ptsLow >> 15) & 0x7F) << 1) | 0x01);
        buf[offset + 3] = (byte) ((ptsLow >> 7) & 0xFF);
        buf[offset + 4] = (byte) (((ptsLow & 0x7F) << 1) | 0x01);
    }
}
