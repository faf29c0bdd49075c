/*
 * Holds one immutable keyframe lookup result. RingDataSource.open starts at start unless location
 * is GONE, in which case it starts at live.
 */
package unnamed;

/** The keyframe found for a time back from live: its offset, where to read from, how far back it is. */
public final class SampleSnapshot {
    public final long position;
    public final long start;
    public final double secondsBack;
    public final SampleLocation location;

    public SampleSnapshot(long position, long start, double secondsBack, SampleLocation location) {
        this.position = position;
        this.start = start;
        this.secondsBack = secondsBack;
        this.location = location;
    }
}
