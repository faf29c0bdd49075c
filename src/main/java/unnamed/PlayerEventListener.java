/*
 * Callback interface for player events in which every method has an empty default body, so an
 * implementation overrides only the events it needs and any other callback does nothing.
 */
package unnamed;

import java.util.List;

public interface PlayerEventListener {

    default void onPlayerErrorChanged(PlayerErrorInfo info) {
    }

    default void onMediaMetadataChanged(MediaMetadata metadata) {
    }

    default void onTimelineChanged(Timeline timeline, int reason) {
    }

    default void onAudioSessionIdChanged(int sessionId, int flags) {
    }

    default void onShuffleModeEnabledChanged(boolean enabled) {
    }

    default void onTracksChanged(ResultEvent e) {
    }

    default void onRepeatModeChanged(int repeatMode) {
    }

    default void onPlaybackParametersChanged(PlaybackException params) {
    }

    default void onIsPlayingChanged(boolean playing) {
    }

    default void onPlaybackStateChanged(int state) {
    }

    default void onAvailableCommandsChanged(AvailableCommands commands) {
    }

    default void onVideoSizeChanged(VideoSize sample) {
    }

    default void onLoadingChanged(boolean isLoading) {
    }

    /**
     * The reason comes before the flag here, the reverse of the order in the method name.
     */
    default void onPlayWhenReadyChanged(int reason, boolean playWhenReady) {
    }

    default void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
    }

    default void onCues(CueGroup cueGroup) {
    }

    default void onDeviceInfoChanged(Tracks deviceInfo) {
    }

    /**
     * Receives the position before and after the jump together with its reason code.
     */
    default void onPositionDiscontinuity(int reason, PositionInfo old, PositionInfo new_) {
    }

    default void onSeekForwardIncrementChanged(int seekForwardIncrementMs) {
    }

    default void onPlaylistMetadataChanged(PlaylistMetadata playlistMetadata) {
    }

    default void onRenderedFirstFrame() {
    }

    default void onAudioAttributesChanged(PlaybackException attributes) {
    }

    default void onSkipSilenceEnabledChanged() {
    }

    /**
     * The list is raw, so implementations cast its elements themselves.
     */
    default void onMetadata(List metadata) {
    }

    default void onDeviceVolumeChanged(int volume, boolean muted) {
    }

    /**
     * Separate from onPlayerErrorChanged, which receives a PlayerErrorInfo instead.
     */
    default void onPlayerError(PlayerError error) {
    }
}
