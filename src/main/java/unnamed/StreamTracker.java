/*
 * Plain mutable counters for upstream connections; recoveryTimes starts empty and is a raw list of
 * outage lengths.
 */
package unnamed;

import java.util.ArrayList;

/** Counts of the upstream: connections opened, the most at once, and each outage's length. */
public final class StreamTracker {
    public int opened;
    public int maxConcurrent;
    public final ArrayList recoveryTimes = new ArrayList<>();
}
