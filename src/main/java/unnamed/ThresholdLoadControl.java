/*
 * Wraps a DefaultLoadControl and forwards every LoadControl call to it except one: the decision to
 * resume after a stall, which compares the buffered duration with a volatile threshold that
 * another thread may change at any time. The first start of playback and every question about
 * loading, allocation and back buffer keep the default behaviour built from the three constructor
 * durations.
 */
package unnamed;

import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.upstream.Allocator;

/**
 * The player's buffering, with a resume threshold that can change while playing: after a stall,
 * playback resumes once thresholdUs is buffered.
 */
public final class ThresholdLoadControl implements LoadControl {
    public volatile long thresholdUs;
    public final DefaultLoadControl buffers;

    public ThresholdLoadControl(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs) {
        buffers = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackMs).build();
        // The long literal widens before the multiply, so large ms values can't overflow int: 2500
        // ms becomes 2,500,000 µs.
        thresholdUs = bufferForPlaybackMs * 1000L;
    }

    @Override
    public boolean shouldStartPlayback(LoadControl.Parameters parameters) {
        // With thresholdUs at 2,000,000, 1.9 s buffered keeps waiting and 2.0 s resumes. Because
        // the field is volatile, a new value takes effect at the next call.
        if (parameters.rebuffering) {
            return parameters.bufferedDurationUs >= thresholdUs;
        }
        return buffers.shouldStartPlayback(parameters);
    }

    @Override
    public boolean shouldContinueLoading(LoadControl.Parameters parameters) {
        // Forwarding keeps one allocator and one set of counters: onPrepared, onStopped and
        // onReleased reach the same DefaultLoadControl that answers this.
        return buffers.shouldContinueLoading(parameters);
    }

    @Override
    public void onPrepared(PlayerId playerId) {
        buffers.onPrepared(playerId);
    }

    @Override
    public void onTracksSelected(LoadControl.Parameters parameters, TrackGroupArray trackGroups,
            ExoTrackSelection[] trackSelections) {
        buffers.onTracksSelected(parameters, trackGroups, trackSelections);
    }

    @Override
    public void onStopped(PlayerId playerId) {
        buffers.onStopped(playerId);
    }

    @Override
    public void onReleased(PlayerId playerId) {
        buffers.onReleased(playerId);
    }

    @Override
    public Allocator getAllocator(PlayerId playerId) {
        return buffers.getAllocator(playerId);
    }

    @Override
    public long getBackBufferDurationUs(PlayerId playerId) {
        return buffers.getBackBufferDurationUs(playerId);
    }

    @Override
    public boolean retainBackBufferFromKeyframe(PlayerId playerId) {
        return buffers.retainBackBufferFromKeyframe(playerId);
    }
}
