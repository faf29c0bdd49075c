/*
 * Tracks one timestamp run; covers tests membership with signed deltas so a clock that wrapped
 * past zero still counts as inside.
 */
package unnamed;

import java.util.HashMap;

import kotlin.collections.ArrayDeque;

/** One run of clock timestamps without a jump, with the header hashes of its last keyframes. */
public final class PtsHistory {
    public long first;
    public long latest;
    public HashMap hashes;
    public ArrayDeque order;

    /** Whether clock lies between first and latest, across a wrap too. */
    public final boolean covers(long clock) {
        // Both bounds are inclusive: a clock equal to first or latest is covered.
        return MpegTs.signedDelta(clock - first) >= 0L && MpegTs.signedDelta(clock - latest) <= 0L;
    }
}
