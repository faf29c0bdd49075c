/*
 * Mutable holder with no logic. start and offset are boxed, so they begin as null, and durations
 * begins as an empty raw deque.
 */
package unnamed;

import kotlin.collections.ArrayDeque;

/**
 * One track's re-timing: the offsets entry it follows (-1 until its next timestamp picks the
 * newest), its last re-timed DTS, its shift, and its recent frame durations.
 */
public final class TrackState {
    public int generation;
    public Long start;
    public Long offset;
    public final ArrayDeque durations = new ArrayDeque();
}
