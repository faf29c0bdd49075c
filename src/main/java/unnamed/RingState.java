/*
 * Keeps the reconnect state machine behind Object-typed fields that the methods cast back.
 * updateReconnect judges the ended connection, calls finishStream, which calls flushPending, and
 * then either calls failWith or sets retryAt. Nothing is acted on here; each step only appends
 * CancelAction and ReportAction entries to out, in the order the caller must carry them out.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * The live upstream's reconnect state: the policy (primary), the stream's state (secondary) and
 * the counters (tertiary). LiveRecorder changes it under its lock and acts on the actions that
 * these methods add to out.
 */
public final class RingState {
    /**
     * Cast to StreamConfig, StreamState and StreamTracker by the methods; storing another type
     * here makes them throw ClassCastException.
     */
    public Object primary;
    public Object secondary;
    public Object tertiary;

    public RingState(StreamConfig config) {
        this.primary = config;
        this.secondary = new StreamState(null, null, null, 0L, 0L, 0L, 16777215);
        this.tertiary = new StreamTracker();
    }

    /**
     * Emits the pending value once, appends it to the history and clears it, so a second call adds
     * nothing.
     */
    public final void flushPending(ArrayList out) {
        StreamState state = (StreamState) this.secondary;
        Long pending = state.upstreamId;
        if (pending != null) {
            long value = pending;
            out.add(new CancelAction(value));
            // plus builds a new list, so liveIds is replaced rather than changed in place.
            state.liveIds = CollectionsKt.plus(state.liveIds, pending);
            state.upstreamId = null;
            state.watchFrom = null;
        }
    }

    /**
     * Pending data is flushed first so its event comes before FAILED. Clearing retryAt means
     * no reconnect is left scheduled.
     */
    public final void failWith(String errorText, ArrayList out) {
        StreamState state = (StreamState) this.secondary;
        this.flushPending(out);
        // RingDataSource.read checks halted, so a halted stream turns a waiting read into an
        // IOException.
        state.halted = true;
        state.retryAt = null;
        state.emptyPayload = false;
        state.receiving = false;
        state.connected = false;
        // The attempt is reported as is; failing does not count as another attempt.
        out.add(new ReportAction(EventKind.FAILED, state.attempt, errorText));
    }

    public final void finishStream(long now, ArrayList out) {
        StreamState state = (StreamState) this.secondary;
        // lostAt marks when arriving data stopped; an earlier loss not yet recovered keeps its time.
        if (state.receiving && state.lostAt == null) {
            state.lostAt = now;
        }
        this.flushPending(out);
        // Only per-connection flags are cleared; hadData, lastDataMs, attempt and the counters
        // stay for the next connection.
        state.emptyPayload = false;
        state.receiving = false;
        state.connected = false;
        state.firstDataAt = null;
    }

    /**
     * Ends the current connection and either fails the stream or schedules the next attempt. Every
     * delay source is combined with max, so a slow-stream or not-a-stream delay can only lengthen
     * the retry delay and never shorten it.
     */
    public final void updateReconnect(long now, String reason, ArrayList out) {
        StreamState state = (StreamState) this.secondary;
        StreamConfig config = (StreamConfig) this.primary;
        // Counts as "not a stream" only when a not-stream backoff is configured and the connection
        // got headers but never started receiving. The reason passed in is then replaced by "not a
        // stream".
        boolean notStream = config.notStreamBackoff != null && state.emptyPayload && !state.receiving && state.connected;
        String message;
        if (notStream) {
            message = "not a stream";
        } else {
            message = reason;
        }
        WindowedAverageSignal slowSignal = config.slowSignal;
        Long firstDataAt = state.firstDataAt;
        // Track how often the stream ended while delivering well below its measured rate.
        if (slowSignal != null && state.receiving && firstDataAt != null) {
            double received = state.bytesReceived;
            long elapsed = now - firstDataAt;
            // After at least 3 s of receiving, the measured rate (bytes per ms, with the elapsed
            // time kept at 1 or more) becomes the new baseline and the slow count restarts.
            if (elapsed >= 3000L) {
                state.rate = received / Math.max(1L, elapsed);
                state.slowCount = 0;
            } else if (!message.equals("ended") && !message.equals("reset")) {
                state.slowCount = 0;
            } else {
                // A shorter connection that ended with "ended" or "reset" counts as slow when it
                // delivered less than half the baseline rate over its window. For example, a rate
                // of 10 bytes/ms over 2000 ms needs at least 10000 bytes, or slowCount goes up by
                // one. With no baseline yet, the count is reset.
                Double rate = state.rate;
                Long openedAt = state.openedAt;
                // The window starts at openedAt when that is set, otherwise at firstDataAt. It
                // is at least 1 ms.
                double window = Math.max(1L, now - (openedAt != null ? openedAt.longValue() : firstDataAt.longValue()));
                // A rate of 10 bytes/ms over a 2000 ms window needs at least 10000 bytes, so 8000
                // raises slowCount by one.
                state.slowCount = rate != null && !(received >= rate.doubleValue() * 0.5 * window) ? state.slowCount + 1 : 0;
            }
        }
        // Must run after the slow-rate check, because finishStream clears receiving and
        // firstDataAt, which the check reads.
        this.finishStream(now, out);
        List notStreamDelays = null;
        Long initialTimeout;
        // Before the stream is established, the silence is measured from startedAt against
        // initialTimeout. Afterwards it is measured from lastDataMs against idleTimeout.
        if (!state.hadData) {
            initialTimeout = config.initialTimeout;
        } else {
            initialTimeout = null;
        }
        long timeout = initialTimeout != null ? initialTimeout.longValue() : config.idleTimeout;
        // With initialTimeout 10000, deadline 0 and now 12000, silentFor is 12000 and the stream
        // fails with "nothing for 12 s". Without an initialTimeout, idleTimeout and lastDataMs
        // apply even before data.
        long silentFor = now - (initialTimeout != null ? state.deadline : state.lastDataMs);
        if (silentFor >= timeout) {
            // The silence is rounded to whole seconds, so 61500 ms reads "nothing for 62 s". No
            // reconnect is scheduled after this.
            failWith(message + ": nothing for " + Math.round(silentFor / 1000.0) + " s", out);
            return;
        }
        List retryDelays = config.retryDelays;
        // The retry index is clamped to the last configured delay, so later retries reuse that
        // last delay. When no delay is found, the code falls back to 1 s.
        Long configured = (Long) CollectionsKt.getOrNull(retryDelays, Math.min(state.delayIndex, retryDelays.size() - 1));
        long delay;
        if (configured != null) {
            delay = configured;
        } else {
            delay = 1000L;
        }
        if (slowSignal != null) {
            List delays = slowSignal.delays;
            // From the third slow end in a row, slowSignal.delays[slowCount - 3] applies, clamped
            // to the last entry. With slowCount 3 the first entry is used.
            if (state.slowCount >= 3 && !delays.isEmpty()) {
                // With slowCount 4 and delays [10000, 30000], index 1 gives 30000, replacing a
                // smaller retry delay.
                delay = Math.max(delay, ((Number) delays.get(Math.min(state.slowCount - 3, delays.size() - 1))).longValue());
            }
        }
        BackoffSchedule backoff = config.notStreamBackoff;
        if (backoff != null) {
            notStreamDelays = backoff.delays;
        }
        // errorCount advances only on not-a-stream reconnects, so these delays escalate
        // separately from delayIndex.
        if (notStream && notStreamDelays != null && !notStreamDelays.isEmpty()) {
            // With errorCount 0 and delays [2000, 60000], the first reconnect of this kind waits
            // at least 2000 and the next at least 60000.
            delay = Math.max(delay, ((Number) notStreamDelays.get(Math.min(state.errorCount, notStreamDelays.size() - 1))).longValue());
            state.errorCount++;
        }
        // attempt is incremented before the RECONNECTING event, so the event carries the number of
        // the attempt about to be made.
        state.delayIndex++;
        state.attempt++;
        // The caller reconnects once now reaches retryAt; failWith clears it again.
        state.retryAt = now + delay;
        out.add(new ReportAction(EventKind.RECONNECTING, state.attempt, message));
    }
}
