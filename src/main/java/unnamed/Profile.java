/*
 * Holds fixed sizes for one profile; ProfileTable.select passes memoryBytes through and multiplies
 * rewindSeconds by the bitrate to size the disk ring.
 */
package unnamed;

/** One live buffer profile: its memory ring, the most that ring may grow to, and its rewind. */
public final class Profile {
    public final double memoryBytes;
    public final double maxBytes;
    public final double rewindSeconds;

    public Profile(double memoryBytes, double maxBytes, double rewindSeconds) {
        this.memoryBytes = memoryBytes;
        this.maxBytes = maxBytes;
        this.rewindSeconds = rewindSeconds;
    }
}
