/*
 * Keeps a fixed-size circular byte store indexed by absolute stream position. end is the highest
 * position written, and heldBytes is how much of the stream the array still covers.
 */
package unnamed;

/**
 * The memory ring: byte p of the stream sits at p % capacity, so a reader keeps its stream
 * position while the ring wraps.
 */
public final class RingBuffer {
    public final int capacity;
    public byte[] data;
    public long heldBytes;
    public long end;

    public RingBuffer(int capacity) {
        this.capacity = capacity;
        this.data = new byte[capacity];
    }

    /** Writes length bytes of source at stream position offset. */
    public final void write(int length, long offset, byte[] source) {
        int from = 0;
        // Only the newest bytes of a chunk larger than the ring stay.
        if (length > capacity) {
            from = length - capacity;
            offset += from;
            length = capacity;
        }
        // Capacity 100, 30 bytes at 90: 10 land at 90..99, 20 at 0..19, end becomes 120 and
        // heldBytes 100.
        int at = (int) (offset % capacity);
        int first = Math.min(length, capacity - at);
        System.arraycopy(source, from, data, at, first);
        System.arraycopy(source, from + first, data, 0, length - first);
        end = Math.max(end, offset + length);
        // Before the first wrap this equals end; after it, the ring is full.
        heldBytes = Math.min(capacity, end);
    }

    /**
     * The caller must keep offset and length within the held window; nothing here checks that, and
     * length must not exceed capacity.
     */
    public final void read(long offset, byte[] out, int outOffset, int length) {
        int at = (int) (offset % capacity);
        int first = Math.min(length, capacity - at);
        System.arraycopy(data, at, out, outOffset, first);
        System.arraycopy(data, 0, out, outOffset + first, length - first);
    }

    public final void close() {
        // An empty array drops the ring's memory while keeping the object.
        data = new byte[0];
        heldBytes = 0L;
    }
}
