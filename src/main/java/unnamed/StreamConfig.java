/*
 * Holds mutable reconnection settings. Some get defaults in their field initializers; the
 * constructor and copy fill the others from arguments selected by bit masks, where a clear bit
 * means the argument is used.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * How the upstream reconnects: the silence watch, how long to wait for a stream at all, the retry
 * delays, the back-off for a server that sends no stream, how many given-up connections may stay
 * open, and the back-off for a stream that keeps ending slow.
 */
public final class StreamConfig {
    /** Slow ends from the third in a row wait at least 2, 4, then 8 s. */
    public static final WindowedAverageSignal DEFAULT_CLOCK = new WindowedAverageSignal(Arrays.asList(2000L, 4000L, 8000L));

    /**
     * These initializer defaults are not touched by the constructor: an 8 s silence watch, a 30 s
     * wait for the first stream, a 60 s idle timeout and LiveRecorder's retry delays.
     */
    public long silenceMs = 8000L;
    public Long initialTimeout = 30000L;
    public List retryDelays = LiveRecorder.RETRY_DELAYS;
    public long idleTimeout = 60000L;
    public BackoffSchedule notStreamBackoff;
    public int maxLive;
    public WindowedAverageSignal slowSignal;
    public Object onRetry;

    /** mask: bit 4 set keeps the default back-off, bit 5 the default limit, bit 6 the default slow back-off. */
    public StreamConfig(BackoffSchedule notStreamBackoff, int maxLive, WindowedAverageSignal slowSignal, int mask) {
        // A set bit leaves the field at its Java zero value: null for the two back-offs and 0 for
        // maxLive.
        if ((mask & 16) == 0) {
            this.notStreamBackoff = notStreamBackoff;
        }
        if ((mask & 32) == 0) {
            this.maxLive = maxLive;
        }
        if ((mask & 64) == 0) {
            this.slowSignal = slowSignal;
        }
    }

    /**
     * A copy with the fields whose bit in mask is clear taken from the arguments: bit 0 the
     * silence watch, 2 the retry delays, 4 the not-a-stream back-off, 5 the limit, 6 the slow
     * back-off, 7 onRetry.
     */
    public static StreamConfig copy(StreamConfig config, long silenceMs, List retryDelays, BackoffSchedule notStreamBackoff,
            int maxLive, WindowedAverageSignal slowSignal, Object onRetry, int mask) {
        // Mask 0 takes all three constructor fields from config; the bit checks below may then
        // replace them.
        StreamConfig copy = new StreamConfig(config.notStreamBackoff, config.maxLive, config.slowSignal, 0);
        copy.silenceMs = (mask & 1) == 0 ? silenceMs : config.silenceMs;
        // initialTimeout and idleTimeout always come from config, since no mask bit covers them,
        // and bits 1 and 3 are not read.
        copy.initialTimeout = config.initialTimeout;
        // Only the reference is assigned, so the list is shared with config or the caller rather
        // than duplicated.
        copy.retryDelays = (mask & 4) == 0 ? retryDelays : config.retryDelays;
        copy.idleTimeout = config.idleTimeout;
        if ((mask & 16) == 0) {
            copy.notStreamBackoff = notStreamBackoff;
        }
        if ((mask & 32) == 0) {
            copy.maxLive = maxLive;
        }
        if ((mask & 64) == 0) {
            copy.slowSignal = slowSignal;
        }
        // With mask 254 only bit 0 is clear, so the copy takes silenceMs from the argument and
        // everything else from config.
        copy.onRetry = (mask & 128) == 0 ? onRetry : config.onRetry;
        return copy;
    }
}
