/*
 * Mutable record of one channel's upstream connection, read and written field by field by its
 * owner, with no synchronization or checks of its own. The constructor sets only the key, the
 * given-up ids, the retry time, the deadline, the last-data time and the next id; every other
 * field keeps Java's default of false, 0 or null.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

/** Where the channel's upstream stands: which connection is live, what it sent, when to retry. */
public final class StreamState {
    public String channelKey;
    public boolean halted;
    /** Upstreams given up but not yet closed. */
    public List liveIds;
    public long nextId;
    public Long upstreamId;
    public int delayIndex;
    public int attempt;
    public boolean hadData;
    /** Where the wait for a first byte is measured from; throttling moves it on. */
    public long deadline;
    public Long retryAt;
    public boolean connected;
    public boolean receiving;
    public Long firstDataAt;
    public Long lostAt;
    public int silentCount;
    /** Not-a-stream reconnects in a row. */
    public int errorCount;
    public long lastDataMs;
    public Long watchFrom;
    public long bytesReceived;
    public boolean emptyPayload;
    public Long openedAt;
    public Long timerAt;
    public Double rate;
    public int slowCount;

    /**
     * The fields not named here start empty; mask tells which arguments the caller left to their
     * defaults, which the arguments then already hold.
     */
    public StreamState(String channelKey, List liveIds, Long retryAt, long deadline, long lastDataMs, long nextId, int mask) {
        this.channelKey = channelKey;
        // A null list becomes the shared immutable empty list, so adding to liveIds throws
        // UnsupportedOperationException until a mutable list is assigned.
        this.liveIds = liveIds != null ? liveIds : Collections.emptyList();
        this.retryAt = retryAt;
        this.deadline = deadline;
        this.lastDataMs = lastDataMs;
        this.nextId = nextId;
    }
}
