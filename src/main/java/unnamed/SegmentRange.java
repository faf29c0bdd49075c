/*
 * An immutable record of three long positions for one keyframe, set once by the constructor; it
 * does no work of its own.
 */
package unnamed;

/** A keyframe in the ring: its byte offset, where reading for it starts (its PAT), and its PTS. */
public final class SegmentRange {
    public final long offset;
    public final long start;
    public final long pts;

    public SegmentRange(long offset, long start, long pts) {
        this.offset = offset;
        this.start = start;
        this.pts = pts;
    }
}
