/*
 * Turns player callbacks into named events on a LiveStreamPlayer, plus log lines and breadcrumbs.
 * It reads and writes the controller's shared bookkeeping: playingSent and stallOpen pair each
 * stall with its resume, stallStartMs and stallCount record stalls, pausedAtMs keeps the first
 * system pause, and generation tags the log lines. Startup and first-frame times are measured from
 * openedAtMs with SystemClock.elapsedRealtime, so openedAtMs must be taken on that clock. Errors
 * are searched for an HTTP status and a stuck-player cause, and frozen audio output queues a
 * SILENT command on the audio sink.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.StuckPlayerException;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class PlaybackListener implements Player.Listener {

    /**
     * All events, flags and counters live on this object; the listener keeps no state of its own.
     */
    public final LiveStreamPlayer controller;

    public PlaybackListener(LiveStreamPlayer livestreamplayer) {
        this.controller = livestreamplayer;
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {

        LiveStreamPlayer livestreamplayer = controller;
        long value = SystemClock.elapsedRealtime();
        // The screen-on state is refreshed on every change, whether playback started or stopped.
        livestreamplayer.updateScreenOn(value);


        if (isPlaying) {
            // The first true flag emits "playing" with the startup time. Later true flags emit a
            // bare "playing" only while stallOpen is set, which the stall branch below does.
            if (!livestreamplayer.playingSent) {

                livestreamplayer.playingSent = true;
                livestreamplayer.stallOpen = false;
                // For example, openedAtMs of 10,000 and playing at 11,250 gives ms 1250.
                livestreamplayer.emit("playing", new Pair<String, Object>("ms", SystemClock
                    .elapsedRealtime() - controller.openedAtMs));

                final int gen = livestreamplayer.generation;
                if (android.util.Log.isLoggable("LegatoZap", android.util.Log.DEBUG))
                    android.util.Log.d("LegatoZap",
                            "playing gen=" + gen + " t=" + SystemClock.elapsedRealtime());
            }

            else if (livestreamplayer.stallOpen) {

                // Cleared first so the next buffering state can open a new stall.
                livestreamplayer.stallOpen = false;

                // stallStartMs is set when the stall starts, so this gap is the stall's length.
                // thresholdUs is in microseconds, so 2,500,000 logs as 2500 ms.
                android.util.Log.i("LegatoExo", "resumed gen=" +
                    livestreamplayer.generation

                    + " after " + (SystemClock.elapsedRealtime() - livestreamplayer.stallStartMs) +
                          " ms with " +

                    livestreamplayer.player.getTotalBufferedDuration() + " ms buffered (threshold " +

                    livestreamplayer.threshold.thresholdUs / 1000L + " ms)");

                // The resume event carries no timing fields; the log line above holds the stall
                // length.
                livestreamplayer.emit("playing");
            }
        }
    }

    @Override
    public final void onPlayerError(PlaybackException playbackexception) {

        LiveStreamPlayer controller = this.controller;

        playbackexception.getClass();

        Number httpStatus = null;

        // Looks for an HTTP status at most eight causes deep.
        {
            Throwable cause = playbackexception;
            int depth = 0;
            do {
                // The exception itself is checked first, so at most eight throwables are examined,
                // the exception and seven causes; the first InvalidResponseCodeException found
                // supplies the status.
                if (cause == null ||
                    depth++ >= 8) {
                    break;
                }
                if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                    httpStatus = ((HttpDataSource.InvalidResponseCodeException) cause).responseCode;
                    break;
                }
                cause = cause.getCause();
            } while (true);
        }

        Throwable throwable = playbackexception.getCause();
        // Only the direct cause is checked, and it is kept as a stuck cause only with a timeout
        // error code.
        StuckPlayerException stuckplayercause = throwable instanceof StuckPlayerException ? (StuckPlayerException) throwable : null;
        if (stuckplayercause == null || playbackexception.errorCode != PlaybackException.ERROR_CODE_TIMEOUT) {
            stuckplayercause = null;
        }

        // Frozen-audio detection is skipped when there is no sink.
        LegatoAudioSink legatoaudiosink = controller.audioSink;

        boolean audioFrozen = false;

        // Audio counts as frozen only when the stuck type is 2, the sink is REAL and drained,
        // lastInputTimeUs is not Long.MIN_VALUE, and now minus positionMovedAtMs is at least
        // 4000.
        if (stuckplayercause != null && stuckplayercause.stuckType == StuckPlayerException.STUCK_PLAYING_NO_PROGRESS && legatoaudiosink != null) {
            long now = SystemClock.elapsedRealtime();
            boolean real = legatoaudiosink.mode == PlaybackType.REAL;
            boolean drained = legatoaudiosink.sinkDrained;
            long lastInputTimeUs = legatoaudiosink.lastInputTimeUs;
            long positionMovedAtMs = legatoaudiosink.positionMovedAtMs;
            if (real && drained && lastInputTimeUs != Long.MIN_VALUE)
                audioFrozen = now - positionMovedAtMs >= 4000L;
        }

        // Each frozen-audio error that passes isLoggingAllowed increments audioStuckCount and
        // queues SILENT on the sink's command queue.
        if (audioFrozen && this.controller.isLoggingAllowed()) {
            controller.audioStuckCount++;
            legatoaudiosink.getClass();
            SinkCommand failureguard = SinkCommand.SILENT;
            legatoaudiosink.commandQueue.add(failureguard);

        }

        // Example log: error gen=3, then the error code name, then an HTTP note such as " HTTP
        // 404", then the stuck note.
        final int gen = controller.generation;
        String errorCodeName = playbackexception.getErrorCodeName();
        String stuckNote = "";
        String httpNote = httpStatus != null ? " HTTP " + httpStatus.intValue() : "";

        if (stuckplayercause != null) {
            int stuckType = stuckplayercause.stuckType;
            int timeoutMs = stuckplayercause.timeoutMs;
            if (audioFrozen) {
                stuckNote = ", audio output frozen";
            }
            // The frozen note is nested inside the stuck note, as in " (stuck type 2 after 10000
            // ms, audio output frozen)"; without a stuck cause the note stays empty.
            stuckNote = " (stuck type " + stuckType + " after " + timeoutMs + " ms" + stuckNote + ")";
        }

        android.util.Log.w("LegatoExo", "error gen=" + gen + " " + errorCodeName + httpNote + stuckNote);

        final LiveStreamPlayer livestreamplayer =controller;
        String code = playbackexception.getErrorCodeName();
        Number httpCode = httpStatus;
        String message = playbackexception.getMessage();
        // Reported as playing for the no-progress type, as other for any other stuck type, and as
        // null without a stuck cause.
        String stuck = stuckplayercause != null ? stuckplayercause.stuckType == StuckPlayerException.STUCK_PLAYING_NO_PROGRESS ? "playing" : "other" : null;

        // httpStatus is null when no InvalidResponseCodeException was found in the chain.
        livestreamplayer.emit("error",
            new Pair<String, Object>("code", code),
            new Pair<String, Object>("httpStatus", httpCode),
            new Pair<String, Object>("message", message),
            new Pair<String, Object>("stuck", stuck),
            new Pair<String, Object>("audioFrozen", audioFrozen),
            new Pair<String, Object>("guarded", controller.isLoggingAllowed()));


    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(int reason) {

        // Reason 1 tells the recorder the player is behind live, only while a request and a live
        // call id are both set.
        if (reason == Player.PLAYBACK_SUPPRESSION_REASON_TRANSIENT_AUDIO_FOCUS_LOSS) {
            // Sending live mode is the only effect; other suppression reasons, including the end
            // of a suppression, are ignored.
            LiveStreamPlayer livestreamplayer =   controller;

            if (livestreamplayer.currentRequest != null && livestreamplayer.liveCallId != null) {
                livestreamplayer.recorder
                  .updateLiveMode(true);
            }
        }

    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {

        String pauseReason = null;
        // Only system pauses are reported: audio focus loss and suppression lasting too long map
        // to focus, becoming noisy maps to noisy, and any other reason or a play request is
        // ignored.
        if (!playWhenReady) {
            if (reason == Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS || reason == Player.PLAY_WHEN_READY_CHANGE_REASON_SUPPRESSED_TOO_LONG) {
                pauseReason = "focus";
            } else if (reason == Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY) {
                pauseReason = "noisy";
            }
        }

        if (pauseReason != null) {
            LiveStreamPlayer livestreamplayer =
              controller;

            // Without a current request the system pause is neither recorded nor emitted.
            if (livestreamplayer.currentRequest != null) {
                long now = SystemClock.elapsedRealtime();


                // Kept only if no pause is already recorded, so repeated pauses keep the earliest
                // time; 0 means none.
                if (livestreamplayer.pausedAtMs == 0L)
                    livestreamplayer.pausedAtMs = now;
                livestreamplayer.updateScreenOn(now);

                // Live mode is reported only when a live call id exists, but the pause event goes
                // out either way.
                if (livestreamplayer.liveCallId != null)
                    livestreamplayer.recorder.updateLiveMode(true);


               android.util.Log.i("LegatoExo",
                  "paused by the system (" + pauseReason + ") gen=" + livestreamplayer.generation);

                livestreamplayer.emit("selfPaused", new Pair<String, Object>("reason", pauseReason));
           }
        }
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {

       LiveStreamPlayer controller = this.controller;

        // State 4 emits "ended". State 2 is either a seek refill or a stall. Other values do
        // nothing.
        if (playbackState != Player.STATE_BUFFERING) {
            if (playbackState == Player.STATE_ENDED) {

                controller.emit("ended");
            }
        }

        else {
            // A lastSeekMs of 0 counts as no seek, so the buffering is then judged as a possible
            // stall.
            long seekAtMs = controller.lastSeekMs;
            long sinceSeekMs = SystemClock.elapsedRealtime() -
                seekAtMs;

            // Buffering within 1000 ms of lastSeekMs counts as a seek refill and is only
            // logged. For example, set at 50,000 with buffering at 50,400 gives 400 < 1000.
            if (seekAtMs > 0L && sinceSeekMs < 1000L) {
                // A seek refill is never counted as a stall and leaves stallOpen untouched.
                String summary =
                  "seek refill gen=" + controller.generation;

                if (android.util.Log.isLoggable("LegatoZap", android.util.Log.DEBUG))
                    android.util.Log.d("LegatoZap", "surface " + summary + " t=" + SystemClock
                        .elapsedRealtime());
            }

            else if (controller.playingSent &&
                !controller.stallOpen &&

               controller.player.getPlayWhenReady()) {
                long playbackOffsetMs = controller.player.getCurrentPosition();
                long bufferedToPositionMs = controller.player.getBufferedPosition();

                ExoPlayer player = controller.player;
                boolean loading = player.isLoading();
                StringBuilder details =
                  new StringBuilder("rebuffer at ").append(playbackOffsetMs).append(" ms, buffered to ").append(bufferedToPositionMs).append(" ms, loading=").append(loading);
                // Two breadcrumbs are added per stall: the position details, then the generation.
                Breadcrumbs.add(details.toString());
                // Setting stallOpen blocks further counting until onIsPlayingChanged sees playback
                // resume; since a stall also needs playingSent and playWhenReady, buffering before
                // the first playing event or while paused is ignored.
                controller.stallOpen = true;
                controller.stallCount++;
                controller.stallStartMs = SystemClock.elapsedRealtime();
                Breadcrumbs.add("rebuffer gen=" + controller.generation);
                android.util.Log.i("LegatoExo",
                    "stall gen=" + controller.generation + "; resumes at " + controller.threshold.thresholdUs / 1000L + " ms buffered");
                // Every counted stall emits stall, and the matching playing event comes from
                // onIsPlayingChanged once it sees stallOpen.
                controller.emit("stall");

            }
        }
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {

        // Only audio and text groups are listed; every group, skipped or not, advances groupIndex,
        // so ids follow each group's position in getGroups.
        tracks.getClass(); ArrayList trackList = new ArrayList();
        Iterable iterable = tracks.getGroups();
        iterable.getClass(); int groupIndex = 0;

        for (Object element : iterable) {

            int nextGroupIndex = groupIndex + 1;

            // A negative index means the counter overflowed, and throwIndexOverflow then throws.
            if (groupIndex < 0)
                CollectionsKt.throwIndexOverflow();
            Tracks.Group group = (Tracks.Group) element;
            String name = null;

            boolean skip = false; switch (group.getType()) {
                default:
                    skip = true;
                    break;

                case C.TRACK_TYPE_AUDIO:
                    name = "audio";
                    break;

                case C.TRACK_TYPE_TEXT:
                    name = "subtitle"; break;
            }
                if(skip)  {
                    groupIndex = nextGroupIndex;
                    continue;
                }

                int trackIndex = 0;

                for (int trackCount = group.length; trackIndex < trackCount; trackIndex++) {

                Format format = group.getTrackFormat(trackIndex);
                format.getClass();

                int selectionFlags = format.selectionFlags;

                // The id combines the group index with the track index inside the group.
                Object id = Integer.valueOf(groupIndex * 1000 + trackIndex);

                // For example, group 2, track 1 has id 2001; the map holds null for a missing
                // language, label or channel count, and mime prefers the sample type over the
                // container type.
                trackList.add(MapsKt.mapOf(
                    new Pair<String, Object>("id", id),
                    new Pair<String, Object>("kind", name),
                    new Pair<String, Object>("language", format.language),
                    new Pair<String, Object>("label", format.label),
                    new Pair<String, Object>("mime", format.sampleMimeType == null ? format.containerMimeType :
                        format.sampleMimeType),

                    new Pair<String, Object>("channels", format.channelCount != Format.NO_VALUE
                        ?
                      Integer.valueOf(format.channelCount) :
                        null),

                    new Pair<String, Object>("selected", Boolean.valueOf(
                        group.isTrackSelected(trackIndex))),
                    new Pair<String, Object>("default", Boolean.valueOf((selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0)),
                    new Pair<String, Object>("forced", Boolean.valueOf((selectionFlags & C.SELECTION_FLAG_FORCED) != 0)),
                    new Pair<String, Object>("supported", Boolean.valueOf(
                        group.getTrackSupport(trackIndex) == C.FORMAT_HANDLED))));
            }

                groupIndex = nextGroupIndex;
        }

        // The list is emitted even when it is empty.
        controller.emit("tracks", new Pair<String, Object>("tracks", trackList));

        }

    @Override
    public final void onRenderedFirstFrame() {

        // Measured from openedAtMs, like the startup time in onIsPlayingChanged.
        Pair<String, Object> firstFrameInfo = new Pair<String, Object>("ms",
                Long.valueOf(SystemClock.elapsedRealtime() -
                 controller.openedAtMs));

        // "firstFrame" is emitted on every call. loggedFrameGeneration only decides which debug line is
        // logged.
        controller.emit("firstFrame", firstFrameInfo);

        final int gen = controller.generation;

        // The first frame of a generation logs as frame; a later frame in the same generation logs
        // as a new surface.
        if (controller.loggedFrameGeneration != gen) {

            controller.loggedFrameGeneration = gen;

            if (android.util.Log.isLoggable("LegatoZap", android.util.Log.DEBUG))
                android.util.Log.d("LegatoZap",
                        "frame gen=" + gen + " t=" + SystemClock.elapsedRealtime());
        } else {

            String message =
                "frame again (new surface) gen=" + gen;

            if (android.util.Log.isLoggable("LegatoZap", android.util.Log.DEBUG))
                android.util.Log.d("LegatoZap", "surface " + message + " t=" + SystemClock
                  .elapsedRealtime());
        }
    }
}
