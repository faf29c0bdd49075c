/*
 * Immutable snapshot fixed at construction: two durations in seconds as doubles, a lagging flag,
 * and the byte range from startBytes to endBytes.
 */
package unnamed;

/** What the ring holds: seconds back in all and in memory, and the bytes from startBytes to endBytes. */
public final class WindowState {
    public final double secondsBack;
    public final double memorySeconds;
    public final boolean lagging;
    public final long startBytes;
    public final long endBytes;

    public WindowState(double secondsBack, double memorySeconds, boolean lagging, long startBytes, long endBytes) {
        this.secondsBack = secondsBack;
        this.memorySeconds = memorySeconds;
        this.lagging = lagging;
        this.startBytes = startBytes;
        this.endBytes = endBytes;
    }
}
