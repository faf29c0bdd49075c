/*
 * An immutable pair of byte sizes, plus a copy helper in the style of a data class copy with
 * defaults.
 */
package unnamed;

/** A ring's sizes in bytes: memory, and disk. */
public final class BufferConfig {
    public final long memoryBytes;
    public final long diskBytes;

    public BufferConfig(long memoryBytes, long diskBytes) {
        this.memoryBytes = memoryBytes;
        this.diskBytes = diskBytes;
    }

    /** A copy with memoryBytes from the argument when bit 0 of mask is clear, diskBytes when bit 1 is. */
    public static BufferConfig copy(BufferConfig config, long memoryBytes, long diskBytes, int mask) {
        // A set mask bit keeps the original value. For example, copy(c, 10, 20, 1) keeps
        // c.memoryBytes and takes 20 for diskBytes, and mask 3 returns an equal copy.
        return new BufferConfig((mask & 1) == 0 ? memoryBytes : config.memoryBytes,
                (mask & 2) == 0 ? diskBytes : config.diskBytes);
    }
}
