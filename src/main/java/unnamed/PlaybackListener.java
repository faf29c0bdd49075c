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
import java.util.Iterator;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/**
 * Turns player callbacks into events emitted on the LiveStreamPlayer, plus log lines tagged
 * LegatoExo and LegatoZap.
 */
public final class PlaybackListener implements Player.Listener {

    public final LiveStreamPlayer controller;

    public PlaybackListener(LiveStreamPlayer livestreamplayer) {
        this.controller = livestreamplayer;
    }

    @Override
    public final void onIsPlayingChanged(boolean flag) {

        LiveStreamPlayer livestreamplayer = controller;
        // The screen-on state is updated with the current time on every call, whatever the flag.
        long value = SystemClock.elapsedRealtime();
        livestreamplayer.updateScreenOn(value);


        if (flag) {
            // The first true flag emits "playing" with the startup time. Later true flags emit a
            // bare "playing" only while audioAttached is set, which the stall branch below does.
            if (!livestreamplayer.bufferFlushed) {

                livestreamplayer.bufferFlushed = true;
                // Clearing this here stops a stall recorded before the first "playing" from firing
                // the resume branch later.
                livestreamplayer.audioAttached = false;
                // For example, opened at 10,000 ms and playing at 10,850 ms gives "ms" = 850.
                livestreamplayer.emit("playing", new Pair<String, Object>("ms", SystemClock
                    .elapsedRealtime() - controller.openedAtMs));

                final int gen = livestreamplayer.generation;
                // The message string is built only when debug logging is enabled for the tag.
                if (android.util.Log.isLoggable("LegatoZap", android.util.Log.DEBUG))
                    android.util.Log.d("LegatoZap",
                            "playing gen=" + gen + " t=" + SystemClock.elapsedRealtime());
            }

            else if (livestreamplayer.audioAttached) {

                livestreamplayer.audioAttached = false;

                // stallStartMs is set when the stall starts, so this gap is the stall's length.
                // resumeBufferUs is in microseconds, so 2,500,000 logs as 2500 ms.
                android.util.Log.i("LegatoExo", "resumed gen=" +
                    livestreamplayer.generation

                    + " after " + (SystemClock.elapsedRealtime() - livestreamplayer.stallStartMs) +
                          " ms with " +

                    livestreamplayer.player.getTotalBufferedDuration() + " ms buffered (threshold " +

                    livestreamplayer.threshold.thresholdUs / 1000L + " ms)");

                livestreamplayer.emit("playing");
            }
        }
    }

    @Override
    public final void onPlayerError(PlaybackException playbackexception) {

        LiveStreamPlayer controller = this.controller;

        // A null exception throws NullPointerException here, before anything is emitted.
        playbackexception.getClass();

        Number httpStatus = null;

        // Looks for an HTTP status at most eight causes deep.
        {
            // The depth bound also ends the walk if the cause chain loops back on itself.
            Throwable throwable1 = playbackexception;
            int i = 0;
            do {
                if (throwable1 == null ||
                    i++ >= 8) {
                    break;
                }
                if (throwable1 instanceof HttpDataSource.InvalidResponseCodeException) {
                    httpStatus = ((HttpDataSource.InvalidResponseCodeException) throwable1).responseCode;
                    break;
                }
                throwable1 = throwable1.getCause();
            } while (true);
        }

        Throwable throwable = playbackexception.getCause();
        // A stuck cause counts only when it is the direct cause and the error code is 1003.
        StuckPlayerException stuckplayercause = throwable instanceof StuckPlayerException ? (StuckPlayerException) throwable : null;
        if (stuckplayercause == null || playbackexception.errorCode != 1003) {
            stuckplayercause = null;
        }

        LegatoAudioSink legatoaudiosink = controller.audioStats;

        boolean flag = false;

        // Audio counts as frozen only when the stuck type is 2, the sink is REAL and drained,
        // lastInputTimeUs is not Long.MIN_VALUE, and now minus positionUpdateTimeUs is at least
        // 4000.
        if (stuckplayercause != null && stuckplayercause.stuckType == 2 && legatoaudiosink != null) {
            long l = SystemClock.elapsedRealtime();
            boolean flag2 = legatoaudiosink.mode == PlaybackType.REAL;
            boolean flag3 = legatoaudiosink.sinkDrained;
            long l2 = legatoaudiosink.lastInputTimeUs;
            long l4 = legatoaudiosink.positionUpdateTimeUs;
            if (flag2 && flag3 && l2 != 0x8000000000000000L)
                flag = l - l4 >= 4000L;
        }

        // The "guarded" field of the error event reports this same isLoggingAllowed() check.
        if (flag && this.controller.isLoggingAllowed()) {
            controller.audioStuckCount++;
            legatoaudiosink.getClass();
            SilentFailure failureguard = SilentFailure.SILENT;
            legatoaudiosink.commandQueue.add(failureguard);

        }

        final int gen = controller.generation;
        String s = playbackexception.getErrorCodeName();
        String s3 = "";
        String s2 = httpStatus != null ? " HTTP " + httpStatus.intValue() : "";

        if (stuckplayercause != null) {
            int a = stuckplayercause.stuckType;
            int b = stuckplayercause.timeoutMs;
            if (flag) {
                s3 = ", audio output frozen";
            }
            // For example: " (stuck type 2 after 10000 ms, audio output frozen)".
            s3 = " (stuck type " + a + " after " + b + " ms" + s3 + ")";
        }

        android.util.Log.w("LegatoExo", "error gen=" + gen + " " + s + s2 + s3);

        final LiveStreamPlayer livestreamplayer =controller;
        String code = playbackexception.getErrorCodeName();
        Number httpCode = httpStatus;
        String message = playbackexception.getMessage();
        // "playing" for stuck type 2, "other" for any other type, and null when there is no stuck
        // cause.
        String stuck = stuckplayercause != null ? stuckplayercause.stuckType == 2 ? "playing" : "other" : null;
        boolean audioFrozen = flag;

        // httpStatus is null when no HttpErrorCause was found in the chain.
        livestreamplayer.emit("error",
            new Pair<String, Object>("code", code),
            new Pair<String, Object>("httpStatus", httpCode),
            new Pair<String, Object>("message", message),
            new Pair<String, Object>("stuck", stuck),
            new Pair<String, Object>("audioFrozen", audioFrozen),
            new Pair<String, Object>("guarded", controller.isLoggingAllowed()));


    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(int i) {

        // State 1 refreshes the screen-on controller only while a request and a live call id are
        // both set.
        if (i == 1) {
            LiveStreamPlayer livestreamplayer =   controller;

            if (livestreamplayer.currentRequest != null && livestreamplayer.liveCallId != null) {
                livestreamplayer.recorder
                  .updateLiveMode(true);
            }
        }

    }

    @Override
    public final void onPlayWhenReadyChanged(boolean flag, int i) {

        String s = null;
        // Only a pause is reported. Reasons 2 and 6 map to "focus", 3 maps to "noisy", and any
        // other reason emits nothing.
        if (!flag) {
            if (i == 2 || i == 6) {
                s = "focus";
            } else if (i == 3) {
                s = "noisy";
            }
        }

        if (s != null) {
            LiveStreamPlayer livestreamplayer =
              controller;

            // Without a current request the pause is ignored.
            if (livestreamplayer.currentRequest != null) {
                long d = SystemClock.elapsedRealtime();


                // A zero pausedAtMs means not yet paused, so repeated pauses keep the time of the
                // first one.
                if (livestreamplayer.pausedAtMs == 0L)
                    livestreamplayer.pausedAtMs = d;
                livestreamplayer.updateScreenOn(d);

                if (livestreamplayer.liveCallId != null)
                    livestreamplayer.recorder.updateLiveMode(true);


               android.util.Log.i("LegatoExo",
                  "paused by the system (" + s + ") gen=" + livestreamplayer.generation);

                livestreamplayer.emit("selfPaused", new Pair<String, Object>("reason", s));
           }
        }
    }

    @Override
    public final void onPlaybackStateChanged(int i) {

       LiveStreamPlayer controller = this.controller;

        // Reason 4 emits "ended". Reason 2 is either a seek refill or a stall. Other values do
        // nothing.
        if (i != 2) {
            if (i == 4) {

                controller.emit("ended");
            }
        }

        else {
            long currentTime = controller.playedMsOffset;
            long difference = SystemClock.elapsedRealtime() -
                currentTime;

            // Buffering within 1000 ms of playedMsOffset counts as a seek refill and is only
            // logged. For example, set at 50,000 with buffering at 50,400 gives 400 < 1000.
            if (currentTime > 0L && difference < 1000L) {
                String summary =
                  "seek refill gen=" + controller.generation;

                if (android.util.Log.isLoggable("LegatoZap", android.util.Log.DEBUG))
                    android.util.Log.d("LegatoZap", "surface " + summary + " t=" + SystemClock
                        .elapsedRealtime());
            }

            else if (controller.bufferFlushed &&
                !controller.audioAttached &&

               controller.player.getPlayWhenReady()) {
                // A stall counts only after the first "playing", when no stall is already open,
                // and while play is wanted.
                long playbackOffsetMs = controller.player.getCurrentPosition();
                long bufferedToPositionMs = controller.player.getBufferedPosition();

                ExoPlayer player = controller.player;
                boolean flag = player.isLoading();
                StringBuilder details =
                  new StringBuilder("rebuffer at ").append(playbackOffsetMs).append(" ms, buffered to ").append(bufferedToPositionMs).append(" ms, loading=").append(flag);
                Breadcrumbs.add(details.toString());
                // Marks the stall as open so a second buffering report is not counted again, and
                // so the next true flag emits "playing".
                controller.audioAttached = true;
                controller.stallCount++;
                // Start time of the stall, used by the resume log line.
                controller.stallStartMs = SystemClock.elapsedRealtime();
                Breadcrumbs.add("rebuffer gen=" + controller.generation);
                android.util.Log.i("LegatoExo",
                    "stall gen=" + controller.generation + "; resumes at " + controller.threshold.thresholdUs / 1000L + " ms buffered");
                controller.emit("stall");

            }
        }
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {

        // Lists only audio (type 1) and subtitle (type 3) tracks. Other group types are skipped.
        tracks.getClass(); ArrayList arraylist = new ArrayList();
        Iterable iterable = tracks.getGroups();
        iterable.getClass(); int i = 0; Iterator tracksMetadata_no_concern = iterable.iterator();

        while (tracksMetadata_no_concern.hasNext()) {

            int i1 = i + 1; Object tracksGroupInfo_t = tracksMetadata_no_concern.next();

            // Stops once the group index has overflowed into negatives.
            if (i < 0)
                CollectionsKt.throwIndexOverflow();
            Tracks.Group trackgroupinfo = (Tracks.Group) tracksGroupInfo_t;
            String name = null;

            boolean skip = false; switch (trackgroupinfo.getType()) {
                default:
                    skip = true;
                    break;

                case 1:
                    name = "audio";
                    break;

                case 3:
                    name = "subtitle"; break;
            }
                if(skip)  {
                    // The index still advances for skipped groups, so ids keep each group's
                    // position among all groups.
                    i = i1;
                    continue;
                }

                int j = 0;

                for (int k = trackgroupinfo.length; j < k; j++) {

                int l = j;

                Format format = trackgroupinfo.getTrackFormat(l);
                format.getClass();

                int m = format.selectionFlags;

                // The id combines the group index with the track index inside the group.
                Object p1 = Integer.valueOf(i * 1000 + j);

                // Group 2, track 5 gives id 2005. Ids stay distinct only while a group holds fewer
                // than 1000 tracks. Selection flag bit 1 means default and bit 2 means forced. A
                // channel count of -1 becomes null, and mimeType falls back to containerMimeType.
                arraylist.add(MapsKt.mapOf(
                    new Pair<String, Object>("id", p1),
                    new Pair<String, Object>("kind", name),
                    new Pair<String, Object>("language", format.language),
                    new Pair<String, Object>("label", format.label),
                    new Pair<String, Object>("mime", format.sampleMimeType == null ? format.containerMimeType :
                        format.sampleMimeType),

                    new Pair<String, Object>("channels", format.channelCount != -1
                        ?
                      Integer.valueOf(format.channelCount) :
                        null),

                    new Pair<String, Object>("selected", Boolean.valueOf(
                        trackgroupinfo.isTrackSelected(l))),
                    new Pair<String, Object>("default", Boolean.valueOf((m & 1) != 0)),
                    new Pair<String, Object>("forced", Boolean.valueOf((m & 2) != 0)),
                    new Pair<String, Object>("supported", Boolean.valueOf(
                        trackgroupinfo.getTrackSupport(l) == C.FORMAT_HANDLED))));
            }

                i = i1;
        }

        controller.emit("tracks", new Pair<String, Object>("tracks", arraylist));

        }

    @Override
    public final void onRenderedFirstFrame() {

        Pair<String, Object> firstFrameInfo = new Pair<String, Object>("ms",
                Long.valueOf(SystemClock.elapsedRealtime() -
                 controller.openedAtMs));

        // "firstFrame" is emitted on every call. lastVideoHeight only decides which debug line is
        // logged.
        controller.emit("firstFrame", firstFrameInfo);

        final int gen = controller.generation;

        // The first frame of a generation is logged as "frame". Repeats in the same generation are
        // logged as a new surface.
        if (controller.lastVideoHeight != gen) {

            controller.lastVideoHeight = gen;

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
