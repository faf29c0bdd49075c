/*
 * Plain mutable state without logic: the nullable Long fields stay null until set, samples starts
 * empty, and extra and lastDelay start at zero.
 */
package unnamed;

import kotlin.collections.ArrayDeque;

/**
 * The channel's join delay: the stalls of the last five minutes (time, gap), the last payload's
 * time, the last silent reconnect, and the extra delay that replays after reconnects added.
 */
public final class DelayPlanner {
    public final ArrayDeque samples = new ArrayDeque();
    public Long lastDataMs;
    public Long reconnectAt;
    public long extra;
    public Long extraSince;
    public long lastDelay;
}
