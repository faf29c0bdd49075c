/*
 * Overrides five media3 analytics callbacks to write counts and decoder names into the player's
 * public fields. Every other callback keeps the interface's empty default. Audio decoder setup
 * only records the name, while video decoder setup both counts and records it.
 */
package unnamed;

import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.audio.AudioSink;

/** Counts the decoder and audio-track events that the engine's stats report. */
public final class PlayerAnalyticsListener implements AnalyticsListener {
    public final LiveStreamPlayer player;

    public PlayerAnalyticsListener(LiveStreamPlayer player) {
        this.player = player;
    }

    @Override
    public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs,
            long initializationDurationMs) {
        player.videoDecoderInits++;
        player.videoDecoder = decoderName;
    }

    @Override
    public void onVideoDecoderReleased(EventTime eventTime, String decoderName) {
        // Releases are counted apart from inits, so the two counts differ while a decoder is
        // active.
        player.videoDecoderReleases++;
    }

    @Override
    public void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs,
            long initializationDurationMs) {
        player.audioDecoder = decoderName;
    }

    @Override
    public void onAudioTrackInitialized(EventTime eventTime, AudioSink.AudioTrackConfig audioTrackConfig) {
        player.audioTrackInits++;
        // Only the latest encoding is kept. Each new audio track overwrites it while the count
        // grows.
        player.audioEncoding = audioTrackConfig.encoding;
    }

    @Override
    public void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        player.audioUnderruns++;
    }
}
