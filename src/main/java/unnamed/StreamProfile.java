/*
 * Holds one channel's buffering plan as immutable values: a memory limit, a disk size and a
 * disk-write mode string, an adaptive flag with a rate range, and a reason text. Every field is
 * set once in the constructor and read directly.
 */
package unnamed;

/** A channel's ring plan: memory and disk sizes, when the disk is written, and why. */
public final class StreamProfile {
    public final double memoryLimit;
    public final double diskBytes;
    public final String diskMode;
    public final boolean adaptive;
    public final double minRate;
    public final double maxRate;
    public final String reason;

    public StreamProfile(double memoryLimit, double diskBytes, String diskMode, boolean adaptive, double minRate,
            double maxRate, String reason) {
        this.memoryLimit = memoryLimit;
        this.diskBytes = diskBytes;
        this.diskMode = diskMode;
        this.adaptive = adaptive;
        this.minRate = minRate;
        this.maxRate = maxRate;
        this.reason = reason;
    }
}
