/*
 * A media clock that runs only while paused is true. It then advances with the system clock from
 * the anchor pair, capped at maxPositionUs; while paused is false it holds anchorMediaTimeUs.
 * start freezes a running clock by re-anchoring it at its current position. reset clears the
 * anchor and started, so the clock reads Long.MIN_VALUE until started is set again.
 */
package unnamed;

/**
 * LegatoAudioSink's silent clock: media time that runs with the system clock from an anchor, up to
 * the end of what was written. paused is set while the clock runs (play sets it).
 */
public final class DriftConverter {
    public boolean started;
    public boolean paused;
    public boolean endRequested;
    public boolean discontinuityPending;
    public long anchorMediaTimeUs;
    public long anchorSystemTimeUs;
    public long maxPositionUs;
    public long lastInputTimeUs;
    public long latencyUs;
    public long pendingJumpToUs;
    public long pendingJumpFromUs;

    /** Long.MIN_VALUE before the first buffer. */
    public long getMediaTimeUs(long systemTimeUs) {
        if (!started) {
            return Long.MIN_VALUE;
        }
        if (!paused) {
            return anchorMediaTimeUs;
        }
        // Example: anchors of 1,000,000 media and 5,000,000 system, read at system 5,300,000, give
        // 1,300,000, or 1,200,000 if maxPositionUs is that low.
        return Math.min(anchorMediaTimeUs + (systemTimeUs - anchorSystemTimeUs), maxPositionUs);
    }

    /** Stops the clock where it stands at systemTimeUs. */
    public void start(long systemTimeUs) {
        if (paused) {
            // Before the first buffer there is no anchor to move, so only the flag changes.
            if (started) {
                anchorMediaTimeUs = getMediaTimeUs(systemTimeUs);
                anchorSystemTimeUs = systemTimeUs;
            }
            paused = false;
        }
    }

    /** Forgets the anchor, so the next buffer starts the clock again. */
    public void reset() {
        // paused, latencyUs and both pending jump fields are left as they are.
        started = false;
        endRequested = false;
        discontinuityPending = false;
        anchorMediaTimeUs = 0;
        anchorSystemTimeUs = 0;
        maxPositionUs = 0;
        lastInputTimeUs = Long.MIN_VALUE;
    }
}
