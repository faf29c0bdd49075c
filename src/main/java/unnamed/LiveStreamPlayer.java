/*
 * Wraps one ExoPlayer for a React Native host and drives it along two open paths. Direct opens
 * build an HLS or progressive source over OkHttp. Buffered live opens first start or reuse a
 * channel in the live recorder, then play that channel back through a synthetic ring URI. open
 * resets per-stream state, picks the path and restarts poll, which runs on the main-looper handler
 * and turns player, audio-sink, recorder and decoder state into events for eventSink, each stamped
 * with the current generation. The setters change the shared player, loudness processor, load
 * control and recorder directly. Threshold changes reach both the load control and the recorder's
 * playback rate.
 */
package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.ColorInfo;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaLibraryInfo;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.decoder.ffmpeg.FfmpegLibrary;
import androidx.media3.exoplayer.DefaultLivePlaybackSpeedControl;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.audio.AudioCapabilities;
import androidx.media3.exoplayer.hls.HlsManifest;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.ExtractorsFactory;

import com.facebook.react.bridge.ReactApplicationContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import okhttp3.OkHttpClient;

import uk.co.pelraria.legato.exoplayer.ConfigureRecord;
import uk.co.pelraria.legato.exoplayer.LiveBufferRecord;
import uk.co.pelraria.legato.exoplayer.OpenRecord;
import uk.co.pelraria.legato.exoplayer.SoundRecord;
import uk.co.pelraria.legato.exoplayer.SubtitleLookRecord;

public final class LiveStreamPlayer {
    public long lastEventMs;
    public int surfaceSwitches;
    public int videoDecoderInits;
    public int videoDecoderReleases;
    public int audioTrackInits;
    public int audioUnderruns;
    public int stallCount;
    public LegatoAudioSink audioSink;
    public int audioStuckCount;
    public long lastStallMs;
    public long stallStartMs;
    /**
     * The recorder channel id now played through the ring, or null for direct playback. close and
     * non-buffered opens stop that channel. seekLive, trackLive and reportLiveWindow need it.
     * openLive's start callback compares against it so that a start arriving after a switch to
     * another channel is ignored.
     */
    public Long liveCallId;
    /**
     * Incremented by every openLive, so each ring URI differs from the one before it even for the
     * same channel. For example, the third ring open of channel 7 gets the path 7/3.ts.
     */
    public int liveUriSeq;
    public long lastSpeedChangeMs;
    public long lastWindowReportMs;
    /**
     * The threshold asked for through setResumeThresholdMs, in milliseconds. The load control uses
     * the larger of this and cushionMs. For example, 1500 requested with a 4000 cushion gives
     * thresholdUs 4,000,000.
     */
    public long requestedCushionMs;
    /**
     * The floor read from the debug.legato.cushion property on each open, clamped to 0..60000 ms.
     * It is 0 when the property is unset or not a number.
     */
    public long cushionMs;
    public boolean spatialAudio;
    public OpenRecord currentRequest;
    /**
     * Copied from each OpenRecord and put into every emitted payload as "gen". open also hands it
     * to the frame-rate monitor.
     */
    public int generation;
    public boolean playingSent;
    public boolean stallOpen;
    /**
     * Set once reportOpened has sent "opened" for the current open. open clears it, so at most one
     * "opened" event goes out per open.
     */
    public boolean responded;
    public long openedAtMs;
    public long firstFrameMs;
    public long lastSeekMs;
    public String videoDecoder;
    public String audioDecoder;
    public long lastDiscardMs;
    public int pollTicks;
    public Function1 keepScreenOnListener;
    public boolean keepScreenOn;
    /**
     * Elapsed-realtime millisecond of the first pause, or 0 while not paused. setPaused keeps the
     * earliest value across repeated pauses. updateScreenOn measures the pause length from it.
     */
    public long pausedAtMs;
    public final ReactApplicationContext context;
    public final Function1 eventSink;
    public final Handler handler;
    public final AtomicLong bytesReceived;
    /**
     * -1 while unknown. setRate and the stats' passthrough flag treat the listed encoding codes as
     * passthrough, and for those the speed stays at 1.0.
     */
    public int audioEncoding;
    public double lastSpeedRequest;
    /**
     * Maps a decoder name to a Boolean hardware flag. poll fills it lazily, so the platform codec
     * list is scanned at most once per decoder name.
     */
    public final HashMap hardwareDecoders;
    public int loggedFrameGeneration;
    public final ClockAnchor clockAnchor;
    public final boolean audioSimArmed;
    public long firstRenderMs;
    public final FrameRateMatcher displayMonitor;
    public final LoudnessProcessor loudness;
    public final boolean liveBufferOn;
    public final LiveTimeline liveTimeline;
    /**
     * -1 when unset. seekLive sets it to the seconds jumped back, and reportLiveWindow reports
     * that value as behindSecs until the player has settled. It then resets it to -1 and falls
     * back to the ring's own lag.
     */
    public double lagSeconds;
    public final CallTracker callTracker;
    public final LiveRecorder recorder;
    public final ThresholdLoadControl threshold;
    public final ExoPlayer player;
    /**
     * The speed setRate last applied. It is compared with the player's actual speed so that a
     * repeated request does not set the parameters again.
     */
    public float playbackSpeed;
    /**
     * Read from the debug.legato.rate property on each open. When false, setRate pins the speed to
     * 1.0 whatever rate is asked for.
     */
    public boolean rateControlEnabled;
    public final Runnable runnable;
    // what the status poll keeps between its runs
    public double lastBufferedSecs;
    public long lastBufferedAt;
    public long lastProbeAt;
    public long liveStartMs;
    public long lastDirectLogAt;
    public long lastBytes;
    /**
     * Bytes received between two stats ticks, which at four 250 ms polls are about one second
     * apart. poll recomputes it and shows it as kbit/s in audio-stuck reports.
     */
    public long byteRate;
    /**
     * Remembers the positionMovedAt value already reported. One frozen audio position therefore
     * yields one stuck event, however many polls see it.
     */
    public final StuckDetector stuckDetector = new StuckDetector();

    /**
     * Builds the whole playback stack once. It creates an OkHttp client wrapped in a call tracker,
     * the live recorder writing under the cache's live-ring directory, a threshold load control
     * from the config's buffer sizes, and the ExoPlayer with its listeners attached. The
     * livebuffer, ringfit and endburst debug properties are read only here and stay fixed for this
     * object's life. The rate, cushion and noplay properties are re-read on each open.
     */
    public LiveStreamPlayer(ReactApplicationContext context, ConfigureRecord config, Function1 eventSink) {
        this.context = context;
        this.eventSink = eventSink;
        // All posted work, such as poll and the live start callback, runs on the main thread
        // through this handler.
        Looper mainLooper = Looper.getMainLooper();
        this.handler = new Handler(mainLooper);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
        this.bytesReceived = new AtomicLong(0L);
        this.audioEncoding = -1;
        lastSpeedRequest = -1.0;
        hardwareDecoders = new HashMap<>();
        this.loggedFrameGeneration = -1;
        // Long.MIN_VALUE marks the anchor's start as unknown. openLive's start callback later
        // copies the timeline's start into it.
        ClockAnchor anchor = new ClockAnchor(0);
        anchor.startUs = Long.MIN_VALUE;
        clockAnchor = anchor;
        // Whether the audio-output simulation exists is decided here once. poll only toggles it
        // later if this was true at construction.
        boolean simArmed = audioSimArmed = Log.isLoggable("LegatoAudioSim", 3);
        firstRenderMs = -1L;
        displayMonitor = new FrameRateMatcher(context, eventSink);
        loudness = new LoudnessProcessor();
        // Only the exact value "off" disables the buffer. A missing property or any other value
        // keeps it on.
        boolean liveBufferOff = Objects.equals(SystemProps.get("debug.legato.livebuffer"), "off");
        if (liveBufferOff) {
            Log.w("LegatoLive",
                    "the live buffer is off (debug.legato.livebuffer=off): live TS opens straight from the provider");
        }
        liveBufferOn = !liveBufferOff;
        LiveTimeline timeline = new LiveTimeline();
        // -1 means no stream start has been seen yet. The no-op onStart is replaced by openLive
        // for each ring open.
        timeline.startUs = -1L;
        timeline.onStart = () -> Unit.INSTANCE;
        liveTimeline = timeline;
        lagSeconds = -1.0;
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        // A connection gives up after 8 s to connect or 12 s without data. OkHttp's own retry on
        // connection failure is off, so a failed connection surfaces as an error instead of being
        // retried inside the client.
        clientBuilder.connectTimeout(8L, unit);
        clientBuilder.readTimeout(12L, unit);
        clientBuilder.retryOnConnectionFailure(false);
        clientBuilder.followRedirects(true);
        clientBuilder.followSslRedirects(true);
        OkHttpClient client = clientBuilder.build();
        // This tracker is handed to the recorder here and, in openSource, to the data source
        // factory as its call factory. activeCalls and cancelAll count and cut the calls made
        // through it.
        callTracker = new CallTracker(client);
        File cacheDir = context.getCacheDir();
        File ringDir = new File(cacheDir, "live-ring");
        SourceFactory source = new SourceFactory(this);
        boolean ringFitOff = Objects.equals(SystemProps.get("debug.legato.ringfit"), "off");
        if (ringFitOff) {
            Log.w("LegatoLive", "the low profile's memory ring isn't fitted to the stream (debug.legato.ringfit=off)");
        }
        boolean ringFit = !ringFitOff;
        boolean endBurstOff = Objects.equals(SystemProps.get("debug.legato.endburst"), "off");
        if (endBurstOff) {
            Log.w("LegatoLive",
                    "PB-10's reconnects: no end-burst back-off, each close waited for (debug.legato.endburst=off)");
        }
        // The recorder gets the ring directory, a source factory bound to this player, and the two
        // switches read above. The end-burst flag is passed as its negation, so it is true unless
        // the property says "off".
        recorder = new LiveRecorder(callTracker, ringDir, source, ringFit, !endBurstOff);
        int minBufferMs = config.minBufferMs;
        int maxBufferMs = config.maxBufferMs;
        int bufferForPlaybackMs = config.bufferForPlaybackMs;
        // The config supplies the initial buffer sizes. setResumeThresholdMs and the cushion in
        // open later rewrite its thresholdUs.
        threshold = new ThresholdLoadControl(minBufferMs, maxBufferMs, bufferForPlaybackMs);
        PlayerRenderersFactory renderersFactory = new PlayerRenderersFactory(this, context);
        renderersFactory.setExtensionRendererMode(1);
        // With decoder fallback on, the player tries the next matching decoder when one fails to
        // initialise.
        renderersFactory.setEnableDecoderFallback(true);
        ExoPlayer.Builder builder = new ExoPlayer.Builder(context, renderersFactory);
        builder.setLoadControl(threshold);
        builder.setTrackSelector(trackSelector);
        // the speed stays at 1.0: no live speed adjustment
        DefaultLivePlaybackSpeedControl speedControl = new DefaultLivePlaybackSpeedControl.Builder()
                .setFallbackMinPlaybackSpeed(1.0F).setFallbackMaxPlaybackSpeed(1.0F).build();
        builder.setLivePlaybackSpeedControl(speedControl);
        AudioAttributes attributes = new AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                .setSpatializationBehavior(C.SPATIALIZATION_BEHAVIOR_NEVER).build();
        // Passing true lets the player manage audio focus. Spatialization starts at NEVER,
        // matching spatialAudio's initial false, and setSoundLevel switches it.
        builder.setAudioAttributes(attributes, true);
        // The player pauses itself when output becomes noisy, for example when headphones are
        // unplugged.
        builder.setHandleAudioBecomingNoisy(true);
        this.player = builder.build();
        // Each listener holds this object and updates its counters and fields as playback events
        // arrive. The frame-rate matcher reports back through a callback bound to this player.
        PlaybackListener eventListener = new PlaybackListener(this);
        this.player.addListener(eventListener);
        PlayerAnalyticsListener analyticsListener = new PlayerAnalyticsListener(this);
        this.player.addAnalyticsListener(analyticsListener);
        FrameRateListener frameListener = new FrameRateListener(this);
        this.player.setVideoFrameMetadataListener(frameListener);
        displayMonitor.matchListener = new TaggedCallback(7, this);
        // Logs the media library version, FFmpeg support and passthrough capabilities once per
        // construction.
        Log.i("LegatoExo", "ExoPlayer " + MediaLibraryInfo.VERSION + "; ffmpeg " + describeFfmpeg() + "; " + describePassthrough());
        if (simArmed) {
            Log.w("LegatoExo", "audio output simulation armed (log.tag.LegatoAudioSim)");
        }
        playbackSpeed = 1.0F;
        rateControlEnabled = true;
        // Assigned last. poll reposts this same runnable, and close and open remove it by
        // identity.
        runnable = this::poll;
    }

    /**
     * Returns the FFmpeg library version followed by those of five audio MIME types its decoders
     * support, for example a version followed by "(audio/ac3,audio/eac3)". When the native library
     * isn't available it returns "not available". The constructor's log and stats() both use it.
     */
    public static String describeFfmpeg() {
        if (FfmpegLibrary.isAvailable()) {
            Iterable mimeTypes = Arrays.asList("audio/ac3", "audio/eac3", "audio/vnd.dts", "audio/true-hd",
                    "audio/mpeg-L2");
            ArrayList supported = new ArrayList<>();
            for (Object mimeType : mimeTypes) {
                if (FfmpegLibrary.supportsFormat((String) mimeType)) {
                    supported.add(mimeType);
                }
            }
            String joined = TextUtils.join(",", supported);
            return FfmpegLibrary.getVersion() + " (" + joined + ")";
        }
        return "not available";
    }

    /**
     * Queries the current audio capabilities with default attributes and lists which of six
     * encoding codes the output can pass through, plus the maximum channel count. Each call
     * queries afresh, so stats() reflects the output device attached at that moment.
     */
    public final String describePassthrough() {
        AudioCapabilities capabilities = AudioCapabilities.getCapabilities(context, AudioAttributes.DEFAULT, null);
        Iterable encodings = Arrays.asList(5, 6, 18, 7, 8, 14);
        ArrayList supported = new ArrayList<>();
        for (Object encoding : encodings) {
            int value = ((Number) encoding).intValue();
            if (capabilities.supportsEncoding(value)) {
                supported.add(encoding);
            }
        }
        String joined = TextUtils.join(",", supported);
        // An empty list means no encoding is supported and reads as "none (no receiver)".
        String listed = joined.length() == 0 ? "none (no receiver)" : joined;
        int maxChannels = capabilities.getMaxChannelCount();
        return "passthrough: " + listed + ", max channels " + maxChannels;
    }

    /**
     * Tears down the current stream. It stops the poll, stops any recorder channel, then stops the
     * player, empties its playlist and cancels outstanding calls. The recorder channel is stopped
     * even when no request is open. The remaining steps run once per open because currentRequest
     * is cleared first, and clearing it also turns later emit calls into no-ops.
     */
    public final void close() {
        this.handler.removeCallbacks(runnable);
        if (liveCallId != null) {
            recorder.stopChannel();
            liveCallId = null;
        }
        if (this.currentRequest == null) {
            return;
        }
        this.currentRequest = null;
        // Counted before cancelAll so the log can show how many calls were cut.
        int activeCalls = callTracker.activeCalls();
        // stop, then remove every item from the playlist
        this.player.stop();
        this.player.clearMediaItems();
        callTracker.cancelAll();
        // With currentRequest already null and no pause, updateScreenOn computes false and tells
        // the listener if the screen was being kept on.
        pausedAtMs = 0L;
        updateScreenOn(SystemClock.elapsedRealtime());
        Log.i("LegatoExo", "close gen=" + generation + " t=" + SystemClock.elapsedRealtime() + " (cancelled "
                + activeCalls + " call(s))");
    }

    /**
     * Returns false only while the simulation is armed and currently silencing output. poll uses
     * the result to decide whether a stuck output gets the SILENT command.
     */
    public final boolean isLoggingAllowed() {
        if (audioSimArmed) {
            if (AudioSimulation.silenced) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a 27-entry map for the host: versions and capabilities, call counts, the threshold in
     * ms, counters the listeners keep, audio-sink state, display stats and recorder statistics.
     * Socket, peak and disk figures are each read under the recorder lock. These are three
     * separate lock sections, so they can come from slightly different moments. The recorder's
     * stats counters outside those sections are read without the lock.
     */
    public final Map stats() {
        kotlin.Pair media3 = new kotlin.Pair<>("media3", MediaLibraryInfo.VERSION);
        String ffmpeg = describeFfmpeg();
        kotlin.Pair ffmpegPair = new kotlin.Pair<>("ffmpeg", ffmpeg);
        String passthrough = describePassthrough();
        kotlin.Pair capabilitiesPair = new kotlin.Pair<>("audioCapabilities", passthrough);
        Integer activeCalls = this.callTracker.activeCalls();
        kotlin.Pair activeCallsPair = new kotlin.Pair<>("activeCalls", activeCalls);
        Integer cancelledCalls = this.callTracker.cancelledCount;
        kotlin.Pair cancelledCallsPair = new kotlin.Pair<>("cancelledCalls", cancelledCalls);
        // Microseconds to milliseconds with integer division, for example 2,500,000 becomes 2500.
        Long thresholdMs = threshold.thresholdUs / 1000L;
        kotlin.Pair thresholdPair = new kotlin.Pair<>("thresholdMs", thresholdMs);
        kotlin.Pair surfaceSwitchesPair = new kotlin.Pair<>("surfaceSwitches", (Integer) surfaceSwitches);
        kotlin.Pair decoderInitsPair = new kotlin.Pair<>("videoDecoderInits", (Integer) videoDecoderInits);
        kotlin.Pair decoderReleasesPair = new kotlin.Pair<>("videoDecoderReleases", (Integer) videoDecoderReleases);
        kotlin.Pair audioTrackInitsPair = new kotlin.Pair<>("audioTrackInits", (Integer) audioTrackInits);
        kotlin.Pair underrunsPair = new kotlin.Pair<>("audioUnderruns", (Integer) audioUnderruns);
        kotlin.Pair stallsPair = new kotlin.Pair<>("stalls", (Integer) stallCount);
        LegatoAudioSink sink = audioSink;
        PlaybackType mode;
        String modeName;
        String audioOutput;
        // No sink or no mode reports "real". Otherwise the mode's enum name is lower-cased.
        if (sink != null && (mode = sink.mode) != null && (modeName = mode.name()) != null) {
            audioOutput = modeName.toLowerCase(Locale.ROOT);
        } else {
            audioOutput = "real";
        }
        kotlin.Pair audioOutputPair = new kotlin.Pair<>("audioOutput", audioOutput);
        kotlin.Pair audioStuckPair = new kotlin.Pair<>("audioStuck", (Integer) audioStuckCount);
        LegatoAudioSink switchSink = audioSink;
        Integer silentSwitches = switchSink != null ? switchSink.writeCount : 0;
        kotlin.Pair silentSwitchesPair = new kotlin.Pair<>("audioSilentSwitches", silentSwitches);
        LegatoAudioSink probeSink = audioSink;
        Integer probes = probeSink != null ? probeSink.probeCount : 0;
        kotlin.Pair probesPair = new kotlin.Pair<>("audioProbes", probes);
        Map display = displayMonitor.getStats();
        kotlin.Pair displayPair = new kotlin.Pair<>("display", display);
        kotlin.Pair liveBufferPair = new kotlin.Pair<>("liveBuffer", (Boolean) liveBufferOn);
        LiveRecorder socketRing = recorder;
        ReentrantLock socketLock = socketRing.lock;
        socketLock.lock();
        int active;
        int idle;
        try {
            StreamState pool = (StreamState) socketRing.state.secondary;
            // An active upstream counts as one socket on top of the idle live ids. For example,
            // two idle ids and an active upstream give 3.
            active = pool.upstreamId != null ? 1 : 0;
            idle = pool.liveIds.size();
        } finally {
            socketLock.unlock();
        }
        Integer liveSockets = idle + active;
        kotlin.Pair liveSocketsPair = new kotlin.Pair<>("liveSockets", liveSockets);
        LiveRecorder peakRing = recorder;
        ReentrantLock peakLock = peakRing.lock;
        peakLock.lock();
        int peak;
        try {
            peak = ((StreamTracker) peakRing.state.tertiary).maxConcurrent;
        } finally {
            peakLock.unlock();
        }
        Integer peakSockets = peak;
        kotlin.Pair peakSocketsPair = new kotlin.Pair<>("livePeakSockets", peakSockets);
        kotlin.Pair opensPair = new kotlin.Pair<>("liveOpens", (Integer) recorder.stats.opens);
        kotlin.Pair refusedPair = new kotlin.Pair<>("liveRefused", (Integer) recorder.stats.refused);
        kotlin.Pair reconnectsPair = new kotlin.Pair<>("liveReconnects", (Integer) recorder.stats.reconnects);
        kotlin.Pair outagesPair = new kotlin.Pair<>("liveOutages", (Integer) recorder.stats.outages);
        Long lastOutageMs = recorder.stats.lastOutageMs;
        kotlin.Pair lastOutagePair = new kotlin.Pair<>("liveLastOutageMs", lastOutageMs);
        kotlin.Pair sessionsPair = new kotlin.Pair<>("liveSessions", (Integer) recorder.stats.sessions);
        LiveRecorder diskRing = recorder;
        ReentrantLock diskLock = diskRing.lock;
        diskLock.lock();
        long diskWritten;
        long channelWritten;
        try {
            diskWritten = diskRing.stats.diskWritten;
            LiveChannel channel = diskRing.channel;
            if (channel != null) {
                channelWritten = channel.diskBytesWritten;
            } else {
                channelWritten = 0L;
            }
        } finally {
            diskLock.unlock();
        }
        // The recorder's total so far plus the open channel's own counter, which is 0 without a
        // channel.
        Long liveDiskWritten = diskWritten + channelWritten;
        kotlin.Pair diskWrittenPair = new kotlin.Pair<>("liveDiskWritten", liveDiskWritten);
        kotlin.Pair[] pairs = new kotlin.Pair[]{
                media3, ffmpegPair, capabilitiesPair, activeCallsPair, cancelledCallsPair, thresholdPair,
                surfaceSwitchesPair, decoderInitsPair, decoderReleasesPair, audioTrackInitsPair, underrunsPair,
                stallsPair, audioOutputPair, audioStuckPair, silentSwitchesPair, probesPair, displayPair,
                liveBufferPair, liveSocketsPair, peakSocketsPair, opensPair, refusedPair, reconnectsPair,
                outagesPair, lastOutagePair, sessionsPair, diskWrittenPair};
        return MapsKt.mapOf(pairs);
    }

    /**
     * Direct path. It builds a MediaItem pinned to speed 1.0 for live and an OkHttp data source
     * over the call tracker, carrying the request's user agent, headers and a generation-tagged
     * transfer listener. It then wraps that in an HLS source for format "hls" or a progressive
     * source otherwise. Progressive sources get constant-bitrate seeking. Live requests wrap the
     * extractors with a timeline hook, and bounded ones with an offset of windowSeconds. Both
     * kinds retry failed loads up to the request's maxRetries.
     */
    public final void openSource(OpenRecord request, int cancelledCalls, long startMs) {
        String url = request.url;
        Uri uri;
        // A null URL leaves the item without a URI.
        if (url == null) {
            uri = null;
        } else {
            uri = Uri.parse(url);
        }
        // Only "hls" gets an explicit MIME type. Other formats are left to the progressive
        // extractors.
        String mimeType = Objects.equals(request.format, "hls") ? "application/x-mpegURL" : null;
        MediaItem.LiveConfiguration liveConfig = new MediaItem.LiveConfiguration.Builder().setMinPlaybackSpeed(1.0F)
                .setMaxPlaybackSpeed(1.0F).build();
        MediaItem mediaItem = new MediaItem.Builder().setUri(uri).setMimeType(mimeType).setLiveConfiguration(liveConfig)
                .build();
        CallTracker tracker = this.callTracker;
        OkHttpDataSource.Factory dataSourceFactory = new OkHttpDataSource.Factory(tracker);
        String userAgent = request.userAgent;
        // A request without a user agent falls back to a value derived from the context.
        dataSourceFactory.setUserAgent(userAgent == null ? Util.getUserAgent(this.context, "Legato") : userAgent);
        LinkedHashMap headers = RequestHeaders.build(request.url, request.headersKey);
        // The default headers are replaced wholesale rather than merged.
        dataSourceFactory.setDefaultRequestProperties(headers);
        int requestGeneration = request.generation;
        // The listener is tagged with this request's generation.
        dataSourceFactory.setTransferListener(new LiveTransferListener(this, requestGeneration));
        DataSource.Factory upstream = dataSourceFactory;
        int maxRetries = request.maxRetries;
        DefaultLoadErrorHandlingPolicy retryPolicy = new DefaultLoadErrorHandlingPolicy(maxRetries);
        MediaSource mediaSource;
        if (Objects.equals(request.format, "hls")) {
            HlsMediaSource.Factory factory = new HlsMediaSource.Factory(upstream);
            factory.setLoadErrorHandlingPolicy(retryPolicy);
            factory.setAllowChunklessPreparation(true);
            mediaSource = factory.createMediaSource(mediaItem);
        } else {
            DefaultExtractorsFactory extractors = new DefaultExtractorsFactory();
            extractors.setConstantBitrateSeekingEnabled(true);
            ExtractorsFactory extractorsFactory = extractors;
            // The live check comes first, so a request that is both live and bounded only gets the
            // timeline hook. A bounded offset is windowSeconds in ms, for example 90 s gives
            // 90,000.
            if (request.liveStream) {
                Function1 liveHook = new TaggedCallback(8, request);
                extractorsFactory = new TimelineExtractorsFactory(extractorsFactory, null, liveHook);
            } else if (request.isBounded()) {
                long offsetMs = request.windowSeconds * 1000L;
                extractorsFactory = new CatchUpExtractorsFactory(extractors, offsetMs);
            }
            ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(upstream, extractorsFactory);
            factory.setLoadErrorHandlingPolicy(retryPolicy);
            mediaSource = factory.createMediaSource(mediaItem);
        }
        ExoPlayer exo = this.player;
        // A known start seeks to that position in the single item. Otherwise resetPosition true
        // starts from the default position.
        if (startMs != C.TIME_UNSET) {
            exo.setMediaSources(Collections.singletonList(mediaSource), 0, startMs);
        } else {
            exo.setMediaSources(Collections.singletonList(mediaSource), true);
        }
        // playWhenReady is set before prepare so playback begins as soon as enough is buffered.
        exo.setPlayWhenReady(true);
        exo.prepare();
    }

    /**
     * Plays a recorder channel through the ring data source via a synthetic URI built from the
     * channel id and a per-call sequence number. A positive backSeconds adds a "back" query with
     * three decimals under Locale.ROOT, for example 12.5 becomes back=12.500. The timeline start
     * is reset and its onStart callback replaced for this open. Ring loads are not retried.
     * playWhenReady is only set when play is true; otherwise the player's current setting stays.
     */
    public final void openLive(long channelId, Double backSeconds, boolean play) {
        int seq = ++liveUriSeq;
        Uri.Builder builder = new Uri.Builder().scheme("legato-live").authority("ring")
                .appendPath(String.valueOf(channelId)).appendPath(seq + ".ts");
        // Null, zero or negative backSeconds opens at the live edge, with no query.
        if (backSeconds != null && backSeconds > 0.0) {
            builder.appendQueryParameter("back",
                    String.format(Locale.ROOT, "%.3f", Arrays.copyOf(new Object[]{backSeconds}, 1)));
        }
        Uri uri = builder.build();
        liveTimeline.startUs = -1L;
        LiveTimeline timeline = liveTimeline;
        timeline.onStart = () -> {
            // The extractors report the start into liveTimeline, and this callback can run off the
            // main thread. The copy into liveStartMs and the clock anchor is therefore posted to
            // the main handler.
            handler.post(() -> {
                // The start of a channel no longer played is dropped.
                if (Objects.equals(liveCallId, channelId)) {
                    // A non-zero liveStartMs is what lets poll begin calling trackLive.
                    liveStartMs = SystemClock.elapsedRealtime();
                    clockAnchor.startUs = liveTimeline.startUs;
                }
            });
            return Unit.INSTANCE;
        };
        MediaItem mediaItem = MediaItem.fromUri(uri);
        LiveRecorder ring = recorder;
        DataSource.Factory ringSource = new RingDataSource.Factory(ring);
        DefaultExtractorsFactory extractors = new DefaultExtractorsFactory();
        LiveTimeline extractorTimeline = liveTimeline;
        ExtractorsFactory ringExtractors = new TimelineExtractorsFactory(extractors, extractorTimeline, null);
        // A retry count of 0 means a failed ring read is not retried by the player.
        DefaultLoadErrorHandlingPolicy retryPolicy = new DefaultLoadErrorHandlingPolicy(0);
        ProgressiveMediaSource source = new ProgressiveMediaSource.Factory(ringSource, ringExtractors)
                .setLoadErrorHandlingPolicy(retryPolicy).createMediaSource(mediaItem);
        ExoPlayer exo = this.player;
        exo.setMediaSources(Collections.singletonList(source), true);
        if (play) {
            exo.setPlayWhenReady(true);
        }
        exo.prepare();
    }

    /**
     * Starts a stream for the request, replacing whatever was playing. It resets per-open state,
     * applies debug properties, cancels outstanding calls and re-enables audio and text tracks. It
     * then takes one of two paths: the buffered path, for a live request with the live buffer on,
     * through the recorder and openLive; otherwise the direct path through openSource. Finally it
     * resets the speed to 1.0 and restarts the poll with pollTicks at 0.
     */
    public final void open(OpenRecord request) {
        // With debug.legato.noplay set to "1", every open is refused and the current stream is
        // closed, so nothing plays.
        if (Objects.equals(SystemProps.get("debug.legato.noplay"), "1")) {
            Log.w("LegatoExo", "open gen=" + request.generation
                    + " refused: debug.legato.noplay=1 (the lab's no-stream switch)");
            close();
            return;
        }
        // openedAtMs becomes the base for the "opened" event's ms. Clearing responded and
        // playingSent lets those one-shot events fire again for this open.
        this.currentRequest = request;
        this.generation = request.generation;
        rateControlEnabled = !Objects.equals(SystemProps.get("debug.legato.rate"), "off");
        pausedAtMs = 0L;
        this.playingSent = false;
        this.stallOpen = false;
        this.responded = false;
        this.openedAtMs = SystemClock.elapsedRealtime();
        lastSeekMs = 0L;
        this.bytesReceived.set(0L);
        this.lastSpeedRequest = -1.0;
        lastDiscardMs = 0L;
        // The frame-rate monitor takes the new generation and forgets the previous stream's fps
        // values.
        FrameRateMatcher monitor = displayMonitor;
        int requestGeneration = request.generation;
        monitor.generation = requestGeneration;
        FrameRateState frameRateState = monitor.frameRateState;
        frameRateState.generation = requestGeneration;
        frameRateState.fpsReported = false;
        frameRateState.streamFps = null;
        frameRateState.targetFps = null;
        FrameRateTracker refreshTracker = monitor.tracker;
        refreshTracker.modeId = requestGeneration;
        refreshTracker.active = true;
        String cushionProperty = SystemProps.get("debug.legato.cushion");
        Long cushionValue;
        long cushion;
        // A value that isn't a number counts as 0. A number is clamped, for example "90000"
        // becomes 60000 and "-5" becomes 0.
        if (cushionProperty != null && (cushionValue = StringsKt.toLongOrNull(cushionProperty)) != null) {
            cushion = RangesKt.coerceIn(cushionValue.longValue(), 0L, 60000L);
        } else {
            cushion = 0L;
        }
        // The threshold is changed only when the cushion itself changes, and then only when the
        // requested value or the cushion is positive. For example, requested 2000 with cushion
        // 5000 sets thresholdUs to 5,000,000. When both are 0 the threshold keeps its current
        // value.
        if (cushion != cushionMs) {
            cushionMs = cushion;
            long requested = this.requestedCushionMs;
            if (requested > 0L || cushion > 0L) {
                ThresholdLoadControl control = this.threshold;
                long max = Math.max(requested, cushion);
                control.thresholdUs = Math.max(0L, max) * 1000L;
            }
            // The recorder's playback rate is refreshed on any cushion change, including one that
            // leaves the threshold alone.
            recorder.setPlaybackRate(thresholdSeconds());
        }
        if (cushion > 0L) {
            Log.w("LegatoExo", "lab cushion: every threshold at least " + cushion + " ms (debug.legato.cushion)");
        }
        // Counted before cancelAll so the final log shows how many calls this open cut.
        int closedCalls = this.callTracker.activeCalls();
        lagSeconds = -1.0;
        boolean buffered = request.isLive() && liveBufferOn;
        // Leaving the ring path stops the channel. Staying buffered keeps it, so a request for the
        // same URL can reuse it below.
        if (!buffered && liveCallId != null) {
            recorder.stopChannel();
            liveCallId = null;
        }
        int cancelledCalls = this.callTracker.cancelAll();
        ExoPlayer exo = this.player;
        TrackSelectionParameters parameters = exo.getTrackSelectionParameters();
        List trackTypes = Arrays.asList(C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT);
        // re-enable audio and text if either is disabled or overridden
        boolean restricted = false;
        // Checks whether audio or text is disabled or has an override. The parameters are rebuilt
        // only when one is found, so a selectTrack choice from the previous stream does not carry
        // into this one.
        if (!trackTypes.isEmpty()) {
            Iterator typeIterator = trackTypes.iterator();
            while (typeIterator.hasNext()) {
                int type = ((Number) typeIterator.next()).intValue();
                if (parameters.disabledTrackTypes.contains(type)) {
                    restricted = true;
                    break;
                }
            }
        }
        if (!restricted) {
            for (TrackGroup group : parameters.overrides.keySet()) {
                if (trackTypes.contains(group.type)) {
                    restricted = true;
                    break;
                }
            }
        }
        if (restricted) {
            TrackSelectionParameters.Builder rebuilt = parameters.buildUpon();
            for (Object type : trackTypes) {
                int value = ((Number) type).intValue();
                rebuilt.clearOverridesOfType(value);
                rebuilt.setTrackTypeDisabled(value, false);
            }
            exo.setTrackSelectionParameters(rebuilt.build());
        }
        // Bounded requests always open without a start position, because openSource gets
        // C.TIME_UNSET for them. A positive startMs is only logged as ignored.
        if (request.isBounded()) {
            long catchUpStart = request.startMs;
            if (catchUpStart > 0L) {
                Log.w("LegatoExo", "open gen=" + request.generation + ": catch-up start " + catchUpStart
                        + " ms ignored (one request)");
            }
        }
        int openGeneration = request.generation;
        if (Log.isLoggable("LegatoZap", 3)) {
            Log.d("LegatoZap", "open gen=" + openGeneration + " t=" + SystemClock.elapsedRealtime());
        }
        if (buffered) {
            LiveRecorder ring = recorder;
            String url = request.url;
            String userAgent = request.userAgent;
            if (userAgent == null) {
                userAgent = Util.getUserAgent(this.context, "Legato");
            }
            String headersKey = request.headersKey;
            // Callbacks raised by processEvent are collected here and run by notifyCallbacks only
            // after the recorder lock is released.
            CallbackHolder deferred = new CallbackHolder();
            ReentrantLock lock = ring.lock;
            lock.lock();
            long channelId;
            boolean atLiveEdge;
            try {
                LiveChannel existing = ring.channel;
                // An existing channel with the same URL is reused, with its ring contents and
                // plan. The player rejoins at the live edge only while the ring holds nothing yet;
                // otherwise it opens back by thresholdSeconds().
                if (existing != null && Objects.equals(existing.name, url)) {
                    // A matching URL reuses the running channel and its ring contents. Its plan
                    // stays as first chosen, even if setLiveBuffer changed the spec since.
                    channelId = existing.channelId;
                    // The reused channel counts as at the live edge only while its ring has no pts
                    // yet.
                    atLiveEdge = existing.buffer.latestPts == null;
                } else {
                    // A different URL closes the old channel and takes the next id, so channel ids
                    // only grow within this recorder.
                    if (existing != null) {
                        ring.closeChannel(existing);
                    }
                    channelId = ring.lastChannelId + 1L;
                    ring.lastChannelId = channelId;
                    // Free bytes in the cache directory are null when unknown and stay null in the
                    // plan selection.
                    Long freeBytes = StorageUtils.freeBytes(ring.cacheDir);
                    StreamSpec profile = ring.streamSpec;
                    boolean fitted = ring.isLowLatency(profile);
                    String profileName = profile.profile;
                    String rewind = profile.mode;
                    Double capMb = profile.option;
                    Double free;
                    if (freeBytes != null) {
                        free = (double) freeBytes;
                    } else {
                        free = null;
                    }
                    // The default bitrate enters the plan only when the profile is fitted to the
                    // stream.
                    StreamProfile plan = ProfileTable.select(profileName, rewind, capMb, free, fitted ? ring.defaultBitrate : null);
                    int memoryBytes;
                    // A fitted profile sizes the memory ring through computeRingSize. Otherwise
                    // the plan's memory limit is used, truncated to int.
                    if (fitted) {
                        memoryBytes = ring.computeRingSize(profile, plan, ring.defaultBitrate);
                    } else {
                        memoryBytes = (int) plan.memoryLimit;
                    }
                    RingBuffer memory = ring.ring;
                    // A ring of the same capacity is reused across channels. A different size
                    // allocates a new ring and closes the old one after the swap.
                    if (memory == null || memory.capacity != memoryBytes) {
                        memory = new RingBuffer(memoryBytes);
                        RingBuffer previous = ring.ring;
                        if (previous != null) {
                            previous.close();
                        }
                        ring.ring = memory;
                    }
                    File dir = ring.cacheDir;
                    // The disk file is named from the process id and channel id, so each channel
                    // writes its own file. For example, process 4321 and channel 5 give 4321-5.ts.
                    String fileName = android.os.Process.myPid() + "-" + channelId + ".ts";
                    File file = new File(dir, fileName);
                    long now = ((Number) ring.clock.invoke()).longValue();
                    // When a channel discards a disk ring, the recorder schedules that file for
                    // deletion.
                    Function1 onDiscard = disk -> {
                        ring.scheduleRingDeletion((DiskRing) disk);
                        return Unit.INSTANCE;
                    };
                    LiveChannel channel = new LiveChannel(channelId, url, userAgent, headersKey, profile, plan, memory, file,
                            now, onDiscard);
                    // In "always" disk mode, a ring with a disk size writes it from the stream's
                    // start.
                    if (plan.diskMode.equals("always")) {
                        // Only a disk ring with a positive size starts writing at once. A zero
                        // disk size leaves the cursor as created.
                        PlaybackBuffer cursor = channel.buffer;
                        if (cursor.config.diskBytes > 0L) {
                            cursor.pausedAt = 0L;
                        }
                    }
                    ring.channel = channel;
                    // Counts new channels only; reusing a channel is not a new session.
                    ring.stats.sessions++;
                    RingState state = ring.state;
                    StreamConfig policy = (StreamConfig) state.primary;
                    StreamConfig defaults = ring.policy;
                    List delays = defaults.retryDelays;
                    // Before the per-channel choice, the primary policy is reset to the recorder's
                    // default silence time and retry delays.
                    state.primary = StreamConfig.copy(policy, defaults.silenceMs, delays, null, 0, null, null, 250);
                    int limit = ring.reconnectLimit;
                    StreamConfig channelPolicy;
                    // With more than one connection allowed, maxLive is one fewer and there is no
                    // back-off schedule, for example limit 3 gives 2. Otherwise maxLive is 0 and
                    // reconnects back off after 1, 2 and then 4 s.
                    if (limit > 1) {
                        limit--;
                        WindowedAverageSignal backoffClock = StreamConfig.DEFAULT_CLOCK;
                        channelPolicy = new StreamConfig(null, limit, backoffClock, 31);
                    } else {
                        List backoff = Arrays.asList(1000L, 2000L, 4000L);
                        BackoffSchedule schedule = new BackoffSchedule(backoff);
                        WindowedAverageSignal backoffClock = StreamConfig.DEFAULT_CLOCK;
                        channelPolicy = new StreamConfig(schedule, 0, backoffClock, 47);
                    }
                    // Only when the silence watch is allowed is the channel policy copied into the
                    // primary policy, with the silence time set to 0.
                    if (ring.allowSilenceWatch) {
                        RingState current = ring.state;
                        current.primary = StreamConfig.copy((StreamConfig) current.primary, 0L, null,
                                channelPolicy.notStreamBackoff, channelPolicy.maxLive, channelPolicy.slowSignal,
                                channelPolicy.onRetry, 15);
                    }
                    // Capacity divided by 1,048,576, so 50,331,648 bytes logs as 48.0 MiB. Disk
                    // bytes shifted right by 20 give whole MiB, so 209,715,200 logs as 200.
                    Object[] memoryMiB = new Object[]{memory.capacity / 1.048576E06};
                    Log.i("LegatoLive",
                            "live channel " + channelId + ": memory " + String.format("%.1f", Arrays.copyOf(memoryMiB, 1))
                            + " MiB, disk " + ((long) plan.diskBytes >> 20) + " MiB (" + plan.diskMode + ", "
                            + profile.profile + ", rewind " + profile.mode + ")");
                    // A freshly created channel has nothing recorded yet, so it is always opened
                    // at the live edge.
                    atLiveEdge = true;
                }
                // Both reused and new channels get a StartEvent, keyed by the channel id as a
                // string and sent under the lock.
                long now = ((Number) ring.clock.invoke()).longValue();
                String key = String.valueOf(channelId);
                ring.processEvent(new StartEvent(now, key), deferred);
            } finally {
                lock.unlock();
            }
            // Runs the deferred callbacks now that the lock is free, before the player is pointed
            // at the ring.
            deferred.notifyCallbacks();
            liveCallId = channelId;
            // A reused ring that already holds data opens back by thresholdSeconds(). For example,
            // a 2 s threshold gives back=3.000.
            openLive(channelId, atLiveEdge ? null : Double.valueOf(thresholdSeconds()), true);
            LiveRecorder openedRing = recorder;
            ReentrantLock openedLock = openedRing.lock;
            // Re-reads the channel under the lock. "opened" is sent at once only if the channel
            // with this id is still current and already running; otherwise it is not sent here.
            openedLock.lock();
            boolean alreadyResponded;
            try {
                LiveChannel channel = openedRing.channel;
                if (channel != null) {
                    if (channel.channelId != channelId) {
                        channel = null;
                    }
                    alreadyResponded = channel != null && channel.running;
                } else {
                    alreadyResponded = false;
                }
            } finally {
                openedLock.unlock();
            }
            if (alreadyResponded) {
                reportOpened();
            }
        } else {
            // startMs is honoured only when positive and the request isn't bounded.
            openSource(request, cancelledCalls,
                    request.startMs > 0L && !request.isBounded() ? request.startMs : C.TIME_UNSET);
        }
        // The speed is reset only if it isn't already 1.0, to avoid a needless parameter change.
        if (this.player.getPlaybackParameters().speed != 1.0F) {
            this.player.setPlaybackParameters(PlaybackParameters.DEFAULT);
        }
        playbackSpeed = 1.0F;
        Log.i("LegatoExo",
                "open gen=" + request.generation + " " + request.format + " live=" + request.liveStream
                + (buffered ? " buffered" : "") + " (closed " + closedCalls + " call(s) first)");
        // The pending run is removed before posting, so only one poll chain runs.
        Handler mainHandler = this.handler;
        Runnable poll = this.runnable;
        mainHandler.removeCallbacks(poll);
        this.pollTicks = 0;
        mainHandler.postDelayed(poll, 250L);
    }

    /**
     * Threshold in seconds plus one. For example, thresholdUs 2,500,000 is 2500 ms, giving 3.5.
     * Sub-millisecond parts are dropped by the integer division. open uses it as the back distance
     * into a filled ring and passes it to the recorder as its playback rate. trackLive adds one
     * more second to it.
     */
    public final double thresholdSeconds() {
        return threshold.thresholdUs / 1000L / 1000.0 + 1.0;
    }

    /**
     * Sends "opened" with the ms since openedAtMs, only while a request is open and only the first
     * time per open.
     */
    public final void reportOpened() {
        if (!responded && currentRequest != null) {
            responded = true;
            long elapsed = SystemClock.elapsedRealtime() - this.openedAtMs;
            int openGeneration = this.generation;
            if (Log.isLoggable("LegatoZap", 3)) {
                Log.d("LegatoZap", "response gen=" + openGeneration + " +" + elapsed + "ms t="
                        + SystemClock.elapsedRealtime());
            }
            kotlin.Pair[] pairs = new kotlin.Pair[1];
            Long elapsedMs = elapsed;
            pairs[0] = new kotlin.Pair<>("ms", elapsedMs);
            emit("opened", pairs);
        }
    }

    /**
     * The payload holds type and gen, then the pairs in order, so a pair named "type" or "gen"
     * replaces them. Nothing is sent while currentRequest is null, so events after close are
     * dropped.
     */
    public final void emit(String rawName, kotlin.Pair... values) {
        if (currentRequest == null) {
            return;
        }
        HashMap payload = new HashMap<>(values.length + 2);
        payload.put("type", rawName);
        payload.put("gen", generation);
        for (kotlin.Pair value : values) {
            payload.put((String) value.getFirst(), value.getSecond());
        }
        eventSink.invoke(payload);
    }

    /**
     * Same shape as emit, with type "audioOutput" and a state. Unlike emit, it sends even when no
     * request is open.
     */
    public final void emitAudioOutput(String state, kotlin.Pair... values) {
        HashMap payload = new HashMap<>(values.length + 3);
        payload.put("type", "audioOutput");
        payload.put("gen", generation);
        payload.put("state", state);
        for (kotlin.Pair value : values) {
            payload.put((String) value.getFirst(), value.getSecond());
        }
        eventSink.invoke(payload);
    }

    /**
     * Sends "liveWindow" for the current ring channel. Nothing happens without a channel id or a
     * recorder snapshot. Unpaced calls, as from poll, go out at most once per second; paced calls
     * always go out. Before computing behindSecs it may clear the manual lag seekLive left, then
     * optionally logs a summary line.
     */
    public final void reportLiveWindow(long played, boolean paced) {
        Long callId = liveCallId;
        if (callId != null) {
            long id = callId;
            // For example, after a report at 10,000 ms, an unpaced call at 10,750 is skipped and
            // one at 11,000 reports.
            if (paced || played - lastWindowReportMs >= 1000L) {
                RecorderSnapshot snapshot = recorder.getSnapshot(id);
                if (snapshot != null) {
                    long heldBytes = snapshot.heldBytes;
                    double backSecs = snapshot.backSecs;
                    lastWindowReportMs = played;
                    double lag = lagSeconds;
                    ExoPlayer exo = this.player;
                    // The manual lag is dropped 3 s after the last seekLive. For an unpaced call
                    // it is dropped sooner, 300 ms after, once the player is READY.
                    if (lag >= 0.0 && (played - lastSpeedChangeMs > 3000L
                            || !paced && exo.getPlaybackState() == Player.STATE_READY && played - lastSpeedChangeMs > 300L)) {
                        lagSeconds = -1.0;
                    }
                    Double liveLag = snapshot.lagSecs;
                    double aheadSecs = exo.getTotalBufferedDuration() / 1000.0;
                    double manualLag = lagSeconds;
                    Double behindSecs;
                    // Without a manual lag, behind is the ring's lag plus what the player has
                    // buffered ahead. For example, 4.0 + 1.5 gives 5.5. A null ring lag gives
                    // null.
                    if (!(manualLag >= 0.0)) {
                        if (liveLag == null) {
                            behindSecs = null;
                        } else {
                            behindSecs = liveLag + aheadSecs;
                        }
                    } else {
                        behindSecs = manualLag;
                    }
                    // The line is built only when the LegatoZap tag is loggable. Counters can be
                    // null before a video decoder exists, and then print as null.
                    if (Log.isLoggable("LegatoZap", 3)) {
                        DecoderCounters counters = exo.getVideoDecoderCounters();
                        int ringGeneration = this.generation;
                        String lagText = liveLag != null
                                ? String.format("%.2f",
                                Arrays.copyOf(new Object[]{Double.valueOf(liveLag.doubleValue())}, 1)) : null;
                        String aheadText = String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(aheadSecs)}, 1));
                        String backText = String.format("%.1f", Arrays.copyOf(new Object[]{Double.valueOf(backSecs)}, 1));
                        long heldKiB = heldBytes >> 10;
                        int state = exo.getPlaybackState();
                        String speedText = String.format("%.3f",
                                Arrays.copyOf(new Object[]{Float.valueOf(exo.getPlaybackParameters().speed)}, 1));
                        Integer rendered = counters != null ? Integer.valueOf(counters.renderedOutputBufferCount) : null;
                        Integer dropped = counters != null ? Integer.valueOf(counters.droppedBufferCount) : null;
                        Integer skipped = counters != null ? Integer.valueOf(counters.skippedOutputBufferCount) : null;
                        StringBuilder builder = new StringBuilder("ring gen=");
                        builder.append(ringGeneration);
                        builder.append(" lag=");
                        builder.append(lagText);
                        builder.append(" ahead=");
                        builder.append(aheadText).append(" back=").append(backText).append(" held=");
                        String windowLine = builder.append(heldKiB).append("KiB state=").append(state).append(" speed=")
                                .append(speedText).append(" rendered=").append(rendered).append(" dropped=")
                                .append(dropped).append(" skipped=").append(skipped).toString();
                        if (Log.isLoggable("LegatoZap", 3)) {
                            Log.d("LegatoZap", "surface " + windowLine + " t=" + SystemClock.elapsedRealtime());
                        }
                    }
                    // Eleven fields, all from the snapshot except behindSecs.
                    kotlin.Pair[] pairs = new kotlin.Pair[11];
                    Double back = backSecs;
                    pairs[0] = new kotlin.Pair<>("backSecs", back);
                    pairs[1] = new kotlin.Pair<>("memoryBackSecs", snapshot.memoryBackSecs);
                    pairs[2] = new kotlin.Pair<>("onDisk", snapshot.onDisk);
                    pairs[3] = new kotlin.Pair<>("behindSecs", behindSecs);
                    pairs[4] = new kotlin.Pair<>("liveSecs", snapshot.liveSecs);
                    Long held = heldBytes;
                    pairs[5] = new kotlin.Pair<>("heldBytes", held);
                    pairs[6] = new kotlin.Pair<>("memoryBytes", snapshot.memoryBytes);
                    pairs[7] = new kotlin.Pair<>("diskBytes", snapshot.diskBytes);
                    pairs[8] = new kotlin.Pair<>("diskFileBytes", snapshot.diskFileBytes);
                    pairs[9] = new kotlin.Pair<>("bitrateKbps", snapshot.bitrateKbps);
                    pairs[10] = new kotlin.Pair<>("diskWrite", snapshot.diskWrite);
                    emit("liveWindow", pairs);
                }
            }
        }
    }

    /**
     * Stores the spec on the recorder. open reads it only when creating a new channel, so a reused
     * channel keeps its plan.
     */
    public final void setLiveBuffer(String profile, String windowMode, Double capMb) {
        StreamSpec spec = new StreamSpec(profile, windowMode, capMb);
        LiveRecorder ring = recorder;
        ring.streamSpec = spec;
        Log.i("LegatoExo",
                "live buffer: profile " + profile + ", rewind " + windowMode
                + (capMb != null ? ", cap " + (long) capMb.doubleValue() + " MB" : ""));
    }

    /**
     * Pauses or resumes through playWhenReady. A repeated pause keeps the earliest time: paused at
     * 5000 and again at 9000 keeps 5000, and resuming stores 0.
     */
    public final void setPaused(boolean paused) {
        long pausedAt = 0L;
        if (paused) {
            long current = pausedAtMs;
            Long existing = current;
            if (current <= 0L) {
                existing = null;
            }
            pausedAt = existing != null ? existing.longValue() : SystemClock.elapsedRealtime();
        }
        pausedAtMs = pausedAt;
        this.player.setPlayWhenReady(!paused);
        updateScreenOn(SystemClock.elapsedRealtime());
        // Pausing a ring channel tells the recorder the player is behind live. Resuming leaves
        // that to trackLive.
        if (paused && liveCallId != null) {
            recorder.updateLiveMode(true);
        }
    }

    /**
     * Limits the speed to 0.9..1.0 when rate control is on. It stays at 1.0 when rate control is
     * off, when the rate isn't finite, or when the audio encoding is one of the passthrough codes.
     * For example, 1.3 gives 1.0, 0.5 gives 0.9 and 0.95 stays 0.95.
     */
    public final void setRate(double rate) {
        double abs = Math.abs(rate);
        float speed = 1.0F;
        // abs is not <= Double.MAX_VALUE for NaN and both infinities, so those requests give 1.0.
        float requested = abs <= Double.MAX_VALUE && rateControlEnabled ? (float) RangesKt.coerceIn(rate, 0.9, 1.0) : 1.0F;
        // -1 counts as not passthrough, so the requested speed applies before the encoding is
        // known.
        int encoding = this.audioEncoding;
        // passthrough encodings can't be played at another speed
        if (encoding == -1 || encoding != 5 && encoding != 6 && encoding != 7 && encoding != 8 && encoding != 14
                && encoding != 30 && encoding != 17 && encoding != 18) {
            speed = requested;
        }
        float current = playbackSpeed;
        ExoPlayer exo = this.player;
        // Nothing is set when both the stored speed and the player's own speed already match.
        if (speed == current && exo.getPlaybackParameters().speed == speed) {
            return;
        }
        playbackSpeed = speed;
        exo.setPlaybackParameters(new PlaybackParameters(speed));
        Log.i("LegatoExo", "rate ".concat(String.format("%.3f", Arrays.copyOf(new Object[]{Float.valueOf(speed)}, 1))));
    }

    /**
     * Replaces the loudness settings as a whole from the arguments. Spatial changes the player's
     * audio attributes when it flips. A surround output whose downmix state no longer matches the
     * request is sent a reconfigure command. setSound and setSoundGain call this with the other
     * half of the settings unchanged.
     */
    public final void setSoundLevel(boolean enabled, boolean night, boolean dialogue, boolean downmix, double boostDb,
            boolean spatial) {
        LoudnessProcessor processor = loudness;
        // The settings constructor takes boostDb before downmix, unlike this method's parameter
        // order.
        SoundSettings settings = new SoundSettings(enabled, night, dialogue, boostDb, downmix);
        processor.settings = settings;
        // Spatialization switches between AUTO and NEVER only when the flag changes, with audio
        // focus handling kept on.
        if (spatial != this.spatialAudio) {
            this.spatialAudio = spatial;
            AudioAttributes attributes = new AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                    .setSpatializationBehavior(!spatial ? C.SPATIALIZATION_BEHAVIOR_NEVER : C.SPATIALIZATION_BEHAVIOR_AUTO).build();
            this.player.setAudioAttributes(attributes, true);
        }
        LoudnessProcessor current = loudness;
        // When a surround output's active downmix differs from the new setting, the change time is
        // stamped and RECONFIGURE is queued on the sink, if one exists.
        if (current.surround && current.downmixEnabled != current.settings.downmixToStereo) {
            loudness.outputChangedAtMillis = SystemClock.elapsedRealtime();
            LegatoAudioSink sink = audioSink;
            if (sink != null) {
                SinkCommand action = SinkCommand.RECONFIGURE;
                sink.commandQueue.add(action);
            }
        }
        String lvl = "sound level=" + enabled + " night=" + night + " dialogue=" + dialogue + " downmix=" + downmix
                + " spatial=" + spatial + " gain="
                + String.format("%.1f", Arrays.copyOf(new Object[]{Double.valueOf(boostDb)}, 1));
        if (Log.isLoggable("LegatoZap", 3)) {
            Log.d("LegatoZap", "surface " + lvl + " t=" + SystemClock.elapsedRealtime());
        }
    }

    // the audio offset is clamped to +-500 ms and stored in microseconds
    public final void setSoundSync(double ms) {
        // Without a sink the offset is not stored anywhere.
        LegatoAudioSink sink = audioSink;
        if (sink != null) {
            // For example, 750 ms becomes 500,000 us and -20.5 ms becomes -20,500 us.
            sink.timeOffsetUs = (long) (RangesKt.coerceIn(ms, -500.0, 500.0) * 1000.0);
        }
        // The log shows the requested value truncated to whole ms, before clamping.
        String lvl = "sound sync=" + (long) ms + "ms";
        if (Log.isLoggable("LegatoZap", 3)) {
            Log.d("LegatoZap", "surface " + lvl + " t=" + SystemClock.elapsedRealtime());
        }
    }

    /**
     * Decides whether the screen stays on and tells the listener only when that changes. A
     * recorder snapshot is fetched only for a paused ring channel.
     */
    public final void updateScreenOn(long now) {
        OpenRecord request = this.currentRequest;
        Long callId = liveCallId;
        Long capacity = null;
        RecorderSnapshot window;
        if (request != null && callId != null && pausedAtMs > 0L) {
            window = recorder.getSnapshot(callId);
        } else {
            window = null;
        }
        boolean keepOn = false;
        boolean open = request != null;
        boolean live = request != null && request.liveStream;
        boolean playing = this.player.isPlaying();
        boolean paused = request != null && pausedAtMs > 0L;
        long pausedAt = pausedAtMs;
        // For example, with now 2,000,000 and a pause at 500,000, pausedFor is 1,500,000, under
        // 1,800,000, so a paused direct stream keeps the screen on.
        long pausedFor = pausedAt > 0L ? now - pausedAt : 0L;
        Long filled;
        if (window != null) {
            filled = window.filled;
        } else {
            filled = null;
        }
        if (window != null) {
            capacity = window.capacity;
        }
        // playing keeps the screen on; a paused stream keeps it on for 30 minutes,
        // a paused live ring until it is nearly full
        if (open) {
            // A paused ring channel without a snapshot, filled or capacity value lets the screen
            // sleep.
            if (!playing) {
                if (paused) {
                    if (!live) {
                        if (pausedFor < 1800000L) {
                            keepOn = true;
                        }
                    } else if (filled != null) {
                        long filledValue = filled;
                        if (capacity != null) {
                            long capacityValue = capacity;
                            // A ring stays "not full" below 98 percent. With capacity 100,000,000,
                            // filled 97,000,000 keeps the screen on and 98,500,000 does not. Zero
                            // capacity never keeps it on.
                            if (capacityValue > 0L && filledValue < capacityValue * 0.98) {
                                keepOn = true;
                            }
                        }
                    }
                }
            } else {
                keepOn = true;
            }
        }
        if (keepOn != keepScreenOn) {
            keepScreenOn = keepOn;
            // The reason is logged only when turning off during a pause. A snapshot being present
            // is read as the ring having filled.
            if (!keepOn) {
                long pausedSince = pausedAtMs;
                if (pausedSince > 0L) {
                    Log.i("LegatoExo",
                            "paused " + (now - pausedSince) / 1000L + " s: "
                            + (window != null ? "the ring is full" : "past the pause's 30 minutes or nothing behind it")
                            + "; the screen may sleep");
                }
            }
            String line = "keep screen on=" + keepOn + " gen=" + generation;
            if (Log.isLoggable("LegatoZap", 3)) {
                Log.d("LegatoZap", "surface " + line + " t=" + SystemClock.elapsedRealtime());
            }
            Function1 listener = this.keepScreenOnListener;
            if (listener != null) {
                listener.invoke(keepOn);
            }
        }
    }

    /**
     * The status poll, re-posted every 250 ms while a stream is open.
     */
    public final void poll() {
        // Periodic status poll, re-posted every 250 ms.
        ProbeResult probeOk = ProbeResult.OK;
        // While a request is open, each run emits "buffered", checks the audio sink (simulation
        // toggle, stuck output, probe verdict), tracks the live position and window, and on every
        // fourth run emits stats. It reposts itself even when no request is open; close ends the
        // chain by removing the pending run.
        ProbeResult probeFailed = ProbeResult.FAILED;
        SinkCommand silent = SinkCommand.SILENT;
        PlaybackType playbackType = PlaybackType.REAL;
        LiveStreamPlayer player = this;
        OpenRecord item = player.currentRequest;
        if (item != null) {
            long now = SystemClock.elapsedRealtime();
            double buffered = player.player.getTotalBufferedDuration() / 1000.0;
            // "buffered" is emitted when the amount moves by 0.1 s or more, or at least once a
            // second. For example, 2.00 to 2.05 within the second sends nothing, while 2.00 to
            // 2.12 sends.
            if (Math.abs(buffered - player.lastBufferedSecs) >= 0.1 || now - player.lastBufferedAt >= 1000L) {
                player.lastBufferedSecs = buffered;
                player.lastBufferedAt = now;
                player.emit("buffered", new Pair("secs", Double.valueOf(buffered)));
            }
            LegatoAudioSink audioSink = player.audioSink;
            if (audioSink != null) {
                // The simulation is toggled through log-tag levels. It is on when the tag passes
                // the level-3 check but not the level-2 check. The guard is on unless the guard
                // tag passes level 7.
                if (player.audioSimArmed) {
                    AudioSimulation.guardEnabled = !Log.isLoggable("LegatoAudioGuard", 7);
                    boolean simOn = Log.isLoggable("LegatoAudioSim", 3) && !Log.isLoggable("LegatoAudioSim", 2);
                    if (simOn != AudioSimulation.silenced) {
                        AudioSimulation.silenced = simOn;
                        Log.w("LegatoAudioSim", simOn ? "audio output stuck (simulated)" : "audio output working again (simulated)");
                        // Entering the silenced state while the sink plays for real queues RENEW.
                        if (AudioSimulation.silenced && audioSink.mode == playbackType) {
                            audioSink.commandQueue.add(SinkCommand.RENEW);
                        }
                    }
                }
                PlaybackType mode = audioSink.mode;
                boolean configured = audioSink.sinkDrained;
                boolean playRequested = audioSink.playing;
                long positionUs = audioSink.lastPositionUs;
                long positionMovedAt = audioSink.positionMovedAtMs;
                long inputRefusedAt = audioSink.inputRefusedAtMs;
                long checkAtMs = audioSink.checkAtMs;
                long probeFirstUs = audioSink.firstProbeTimeUs;
                long probeLastUs = audioSink.lastProbeTimeUs;
                boolean probeError = audioSink.probeFailed;
                StuckDetector detector = player.stuckDetector;
                boolean playing = player.player.isPlaying();
                long bufferedMs = player.player.getTotalBufferedDuration();
                StuckWindow stuck = null;
                // Stuck detection needs all of these: REAL mode, the player playing, a drained
                // sink asked to play, a known position, at least 1 s buffered and a recorded input
                // refusal.
                if (mode == playbackType && playing && configured && playRequested && positionUs != Long.MIN_VALUE && bufferedMs >= 1000L && inputRefusedAt >= 0L) {
                    long frozenMs = now - positionMovedAt;
                    long refusedMs = now - inputRefusedAt;
                    // For example, a position last moved at 10,000 and now 14,500 is frozen 4,500
                    // ms, and input refused since 13,000 gives 1,500 ms, so it is reported. The
                    // same positionMovedAt is reported only once.
                    if (frozenMs >= 4000L && refusedMs >= 1000L && detector.lastReportedAt != positionMovedAt) {
                        detector.lastReportedAt = positionMovedAt;
                        stuck = new StuckWindow(frozenMs, refusedMs, positionUs);
                    }
                }
                if (stuck != null) {
                    player.audioStuckCount++;
                    boolean guarded = player.isLoggingAllowed();
                    // Only when isLoggingAllowed returns true is the sink switched to a silent
                    // clock. Otherwise the stuck output is only logged and reported.
                    if (guarded) {
                        audioSink.commandQueue.add(silent);
                    }
                    long bufferedNow = player.player.getTotalBufferedDuration();
                    // byteRate covers about one second, so for example 250,000 bytes give 2000
                    // kbit/s.
                    long kbps = player.byteRate * 8L / 1000L;
                    String guardNote = guarded ? "silent clock, the stream untouched" : "guard off";
                    Log.w("LegatoExo", new StringBuilder("audio output not taking sound: position frozen ").append(stuck.frozenMs).append(" ms at ")
                            .append(stuck.positionUs / 1000L).append(" ms, input refused ").append(stuck.refusedMs)
                            .append(" ms; playing with ").append(bufferedNow).append(" ms buffered, ").append(kbps)
                            .append(" kbit/s arriving; ").append(guardNote).toString());
                    String stuckLine = "audio stuck #" + player.audioStuckCount + " gen=" + player.generation;
                    if (Log.isLoggable("LegatoZap", 3)) {
                        Log.d("LegatoZap", "surface " + stuckLine + " t=" + SystemClock.elapsedRealtime());
                    }
                    player.emitAudioOutput("stuck", new Pair("frozenMs", Long.valueOf(stuck.frozenMs)), new Pair("positionMs", Long.valueOf(stuck.positionUs / 1000L)), new Pair("bufferedMs", Long.valueOf(player.player.getTotalBufferedDuration())), new Pair("kbps", Long.valueOf(player.byteRate * 8L / 1000L)), new Pair("guarded", Boolean.valueOf(guarded)));
                }
                ProbeResult probeResult;
                // A probe runs in PROBE mode once checkAtMs is set. A sink error fails it.
                // Position advancing 500,000 us or more passes it. Otherwise it waits until 2.5 s
                // after the check and then fails. For example, a check at 20,000 with 0.3 s moved
                // waits at 21,000 and fails at 22,600.
                if (mode == PlaybackType.PROBE && checkAtMs >= 0L) {
                    if (!probeError) {
                        if (probeFirstUs != Long.MIN_VALUE && probeLastUs != Long.MIN_VALUE && probeLastUs - probeFirstUs >= 500000L) {
                            probeResult = probeOk;
                        } else if (now - checkAtMs < 2500L) {
                            probeResult = null;
                        } else {
                            probeResult = probeFailed;
                        }
                    } else {
                        probeResult = probeFailed;
                    }
                } else {
                    probeResult = null;
                }
                // Each probe window, keyed by checkAtMs, is acted on once. A pass queues REAL and
                // a failure queues SILENT.
                if (probeResult != null && player.lastProbeAt != checkAtMs) {
                    player.lastProbeAt = checkAtMs;
                    boolean probePassed = probeResult == probeOk;
                    audioSink.commandQueue.add(probePassed ? SinkCommand.REAL : silent);
                    // Moved is 0 when either probe time is unknown. Otherwise it is the advance in
                    // ms.
                    long moved = (probeFirstUs == Long.MIN_VALUE || probeLastUs == Long.MIN_VALUE) ? 0L : (probeLastUs - probeFirstUs) / 1000L;
                    Log.i("LegatoExo", "audio output probe: " + (probePassed ? "takes sound again, back to it" : "still not taking sound") + " (moved " + moved + " ms in " + (now - checkAtMs) + " ms)");
                    String probeLine = "audio probe " + (probePassed ? "ok" : "failed") + " gen=" + player.generation;
                    if (Log.isLoggable("LegatoZap", 3)) {
                        Log.d("LegatoZap", "surface " + probeLine + " t=" + SystemClock.elapsedRealtime());
                    }
                    player.emitAudioOutput("probe", new Pair("ok", Boolean.valueOf(probePassed)), new Pair("advancedMs", Long.valueOf(moved)), new Pair("windowMs", Long.valueOf(now - checkAtMs)));
                }
            }
            // pollTicks is tested before the increment below, so trackLive runs on the 1st, 5th,
            // 9th run and so on, once the start callback has set liveStartMs.
            if (player.liveStartMs > 0L && player.pollTicks % 4 == 0) {
                player.trackLive(now);
            }
            // Ring playback reports its window on every run, with a rate limit inside. Direct
            // streams only log a line, at most once per second.
            if (player.liveCallId != null) {
                player.reportLiveWindow(now, false);
            } else if (item.direct && Log.isLoggable("LegatoZap", 3) && now - player.lastDirectLogAt >= 1000L) {
                player.lastDirectLogAt = now;
                String directLine = "direct gen=" + player.generation + " ahead=" + String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(player.player.getTotalBufferedDuration() / 1000.0)}, 1)) + " state=" + player.player.getPlaybackState();
                if (Log.isLoggable("LegatoZap", 3)) {
                    Log.d("LegatoZap", "surface " + directLine + " t=" + SystemClock.elapsedRealtime());
                }
            }
            // The increment comes first, so stats go out on the 4th, 8th, 12th run, about once per
            // second.
            if (++player.pollTicks % 4 == 0) {
                long totalBytes = player.bytesReceived.get();
                long delta = totalBytes - player.lastBytes;
                // open resets bytesReceived but not lastBytes, so the first delta after an open
                // can be negative and counts as 0. For example, 900,000 then 120,000 gives 0, and
                // lastBytes becomes 120,000.
                player.byteRate = delta < 0L ? 0L : delta;
                player.lastBytes = totalBytes;
                ExoPlayer exo = player.player;
                Format video = exo.getVideoFormat();
                Format audio = exo.getAudioFormat();
                DecoderCounters counters = exo.getVideoDecoderCounters();
                HashMap<String, Object> stats = new HashMap<>();
                stats.put("atMs", now);
                stats.put("bytes", player.bytesReceived.get());
                stats.put("loading", exo.isLoading());
                stats.put("bufferedPositionMs", exo.getBufferedPosition());
                stats.put("speed", (double) exo.getPlaybackParameters().speed);
                OpenRecord request = player.currentRequest;
                stats.put("kind", request != null ? request.kind : null);
                // Non-positive sizes, rates and NO_VALUE colour fields are reported as null rather
                // than as numbers.
                if (video != null) {
                    int width = video.width;
                    stats.put("width", width <= 0 ? null : Integer.valueOf(width));
                    int height = video.height;
                    stats.put("height", height <= 0 ? null : Integer.valueOf(height));
                    float frameRate = video.frameRate;
                    Float fps = frameRate > 0.0f ? Float.valueOf(frameRate) : null;
                    stats.put("fps", fps != null ? Double.valueOf(fps.floatValue()) : null);
                    stats.put("videoMime", video.sampleMimeType);
                    stats.put("videoCodecs", video.codecs);
                    // The peak bitrate is preferred, and the average is used only when the peak is
                    // not positive.
                    int peakBitrate = video.peakBitrate;
                    Integer videoBitrate = peakBitrate > 0 ? Integer.valueOf(peakBitrate) : null;
                    if (videoBitrate == null) {
                        int averageBitrate = video.averageBitrate;
                        videoBitrate = averageBitrate > 0 ? Integer.valueOf(averageBitrate) : null;
                    }
                    stats.put("videoBitrate", videoBitrate);
                    ColorInfo color = video.colorInfo;
                    if (color != null) {
                        int transfer = color.colorTransfer;
                        stats.put("colorTransfer", transfer == Format.NO_VALUE ? null : Integer.valueOf(transfer));
                        int space = color.colorSpace;
                        stats.put("colorSpace", space == Format.NO_VALUE ? null : Integer.valueOf(space));
                        int bitDepth = color.lumaBitdepth;
                        stats.put("bitDepth", bitDepth == Format.NO_VALUE ? null : Integer.valueOf(bitDepth));
                    }
                }
                String videoDecoder = player.videoDecoder;
                // The hardware flag is computed once per decoder name and then read from the
                // cache.
                if (videoDecoder != null) {
                    stats.put("videoDecoder", videoDecoder);
                    HashMap hardwareCache = player.hardwareDecoders;
                    Object cached = hardwareCache.get(videoDecoder);
                    if (cached == null) {
                        boolean hardwareAccelerated;
                        // On API 29 and later the codec list answers directly. A name not in the
                        // list, or a runtime failure while listing, falls back to the name test.
                        if (Build.VERSION.SDK_INT >= 29) {
                            try {
                                MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
                                MediaCodecInfo info = null;
                                for (MediaCodecInfo candidate : codecInfos) {
                                    if (Objects.equals(candidate.getName(), videoDecoder)) {
                                        info = candidate;
                                        break;
                                    }
                                }
                                if (info != null) {
                                    hardwareAccelerated = info.isHardwareAccelerated();
                                } else {
                                    // The name test counts a decoder as software when it starts
                                    // with one of the listed software prefixes or contains or ends
                                    // with ".sw". For example, "c2.android.avc.decoder" gives
                                    // false.
                                    String lower = videoDecoder.toLowerCase(Locale.ROOT);
                                    hardwareAccelerated = !(lower.startsWith("omx.google.") || lower.startsWith("c2.android.") || lower.startsWith("omx.ffmpeg.") || lower.startsWith("ffmpeg") || lower.contains(".sw.") || lower.endsWith(".sw"));
                                }
                            } catch (RuntimeException e) {
                                String lower = videoDecoder.toLowerCase(Locale.ROOT);
                                hardwareAccelerated = !(lower.startsWith("omx.google.") || lower.startsWith("c2.android.") || lower.startsWith("omx.ffmpeg.") || lower.startsWith("ffmpeg") || lower.contains(".sw.") || lower.endsWith(".sw"));
                            }
                        } else {
                            String lower = videoDecoder.toLowerCase(Locale.ROOT);
                            hardwareAccelerated = !(lower.startsWith("omx.google.") || lower.startsWith("c2.android.") || lower.startsWith("omx.ffmpeg.") || lower.startsWith("ffmpeg") || lower.contains(".sw.") || lower.endsWith(".sw"));
                        }
                        Boolean hardware = Boolean.valueOf(hardwareAccelerated);
                        hardwareCache.put(videoDecoder, hardware);
                        cached = hardware;
                    }
                    stats.put("hardwareDecoding", (Boolean) cached);
                }
                if (counters != null) {
                    stats.put("droppedFrames", counters.droppedBufferCount);
                    stats.put("renderedFrames", counters.renderedOutputBufferCount);
                    stats.put("skippedFrames", counters.skippedOutputBufferCount);
                }
                if (audio != null) {
                    stats.put("audioMime", audio.sampleMimeType);
                    int channels = audio.channelCount;
                    stats.put("channels", channels <= 0 ? null : Integer.valueOf(channels));
                    int sampleRate = audio.sampleRate;
                    stats.put("sampleRate", sampleRate <= 0 ? null : Integer.valueOf(sampleRate));
                    int peakBitrate = audio.peakBitrate;
                    Integer audioBitrate = peakBitrate > 0 ? Integer.valueOf(peakBitrate) : null;
                    if (audioBitrate == null) {
                        int averageBitrate = audio.averageBitrate;
                        audioBitrate = averageBitrate > 0 ? Integer.valueOf(averageBitrate) : null;
                    }
                    stats.put("audioBitrate", audioBitrate);
                }
                String audioDecoder = player.audioDecoder;
                if (audioDecoder != null) {
                    stats.put("audioDecoder", audioDecoder);
                }
                int encoding = player.audioEncoding;
                // The passthrough flag appears only once an encoding is known.
                if (encoding != -1) {
                    stats.put("passthrough", encoding == 5 || encoding == 6 || encoding == 7 || encoding == 8 || encoding == 14 || encoding == 30 || encoding == 17 || encoding == 18);
                }
                Timeline timeline = exo.getCurrentTimeline();
                Object itemTag;
                if (timeline.isEmpty()) {
                    itemTag = null;
                } else {
                    itemTag = timeline.getWindow(exo.getCurrentMediaItemIndex(), new Timeline.Window()).manifest;
                }
                // For HLS, the playlist's target duration is reported in seconds, for example
                // 6,000,000 us gives 6.0.
                if (itemTag instanceof HlsManifest) {
                    long microseconds = ((HlsManifest) itemTag).mediaPlaylist.targetDurationUs;
                    if (microseconds > 0L) {
                        stats.put("segmentSecs", microseconds / 1000000.0);
                    }
                }
                player.emit("stats", new Pair("stats", stats));
                // "sound" goes out only with the gain stage enabled. NaN or infinite levels become
                // null.
                if (player.loudness.settings.gainEnabled) {
                    double momentary = player.loudness.momentaryLevel;
                    Double momentaryValue = Math.abs(momentary) <= Double.MAX_VALUE ? Double.valueOf(momentary) : null;
                    Pair momentaryPair = new Pair("momentary", momentaryValue);
                    double shortTerm = player.loudness.shortTermLevel;
                    Double shortTermValue = Math.abs(shortTerm) <= Double.MAX_VALUE ? Double.valueOf(shortTerm) : null;
                    player.emit("sound", momentaryPair, new Pair("shortTerm", shortTermValue));
                }
                // Position is emitted only for non-direct items. An unknown duration is sent as
                // null.
                if (!item.direct) {
                    long duration = player.player.getDuration();
                    Double positionSecs = player.player.getCurrentPosition() / 1000.0;
                    Pair positionPair = new Pair("secs", positionSecs);
                    Double durationSecs = duration != C.TIME_UNSET ? Double.valueOf(duration / 1000.0) : null;
                    player.emit("position", positionPair, new Pair("durationSecs", durationSecs));
                }
            }
        }
        // Posted unconditionally, so the chain keeps running until close or open removes it.
        handler.postDelayed(runnable, 250L);
    }

    /**
     * Runs open again with the stored record. For a buffered live request with the same URL, the
     * recorder channel and its ring are reused.
     */
    public final void reopen() {
        OpenRecord request = this.currentRequest;
        // Nothing to reopen once closed.
        if (request != null) {
            open(request);
        }
    }

    public final void seekTo(long positionMs) {
        // Buffering right after this counts as the seek's refill, not as a stall.
        lastSeekMs = SystemClock.elapsedRealtime();
        this.player.seekTo(positionMs);
    }

    /**
     * Stores the request and sets thresholdUs to the larger of it and the cushion, but not below
     * 0. For example, 1500 with no cushion gives 1,500,000, and -200 gives 0. Unlike open, this
     * applies even when both are 0. The recorder's playback rate follows.
     */
    public final void setResumeThresholdMs(long ms) {
        requestedCushionMs = ms;
        threshold.thresholdUs = Math.max(0L, Math.max(ms, cushionMs)) * 1000L;
        recorder.setPlaybackRate(thresholdSeconds());
    }

    /**
     * Selects the track with the id the tracks event gave (group * 1000 + track); no id turns
     * the kind off. open turns both kinds on again.
     */
    public final void selectTrack(String kind, Integer id) {
        // Any kind other than "audio" selects text.
        int type = Objects.equals(kind, "audio") ? C.TRACK_TYPE_AUDIO : C.TRACK_TYPE_TEXT;
        TrackSelectionParameters.Builder builder = this.player.getTrackSelectionParameters().buildUpon();
        builder.clearOverridesOfType(type);
        builder.setTrackTypeDisabled(type, id == null);
        if (id != null) {
            // For example, id 2003 picks track 3 of group 2. The group index is looked up in the
            // player's current tracks at call time.
            Tracks.Group group = this.player.getCurrentTracks().getGroups().get(id / 1000);
            builder.setOverrideForType(new TrackSelectionOverride(group.getMediaTrackGroup(), id % 1000));
        }
        this.player.setTrackSelectionParameters(builder.build());
    }


    /** How many upstream connections a live channel may hold at once; the next channel takes it. */
    public final void setLiveConnections(int count) {
        // open reads this only when creating a new channel.
        recorder.reconnectLimit = count;
    }

    /**
     * Plays the live channel from the given second of its clock, the one that liveWindow's
     * liveSecs gives for live; the ring goes back as far as it holds. An older time plays from the
     * ring's oldest keyframe when playInOlderLiveTail is set, and is otherwise left alone.
     */
    public final void seekLive(double clockSec, boolean playInOlderLiveTail) {
        // Nothing happens without a current ring channel or a known live clock.
        Long callId = liveCallId;
        RecorderSnapshot window = callId != null ? recorder.getSnapshot(callId) : null;
        if (window == null || window.liveSecs == null) {
            return;
        }
        // Distance back from the live clock, never negative. For example, live at 3600 and a
        // target of 3540 gives 60. If the ring holds only 45, the seek either plays from 45 or is
        // refused. A target ahead of live gives 0, the live edge.
        double back = Math.max(0.0, window.liveSecs - clockSec);
        if (back > window.backSecs) {
            if (!playInOlderLiveTail) {
                Log.i("LegatoLive", "seekLive " + (long) back + " s back: the ring holds " + (long) window.backSecs + " s");
                return;
            }
            back = window.backSecs;
        }
        // Behind live the ring keeps what it passes on disk; the window reports this lag until the
        // player has settled.
        recorder.updateLiveMode(back > 0.0);
        // lagSeconds is reported as behindSecs, and lastSpeedChangeMs starts the settle timer
        // reportLiveWindow checks. openLive then reopens the ring at that distance.
        lagSeconds = back;
        lastSpeedChangeMs = SystemClock.elapsedRealtime();
        openLive(callId, back > 0.0 ? Double.valueOf(back) : null, true);
    }

    /**
     * Unpacks the record into the string form.
     */
    public final void setLiveBuffer(LiveBufferRecord live) {
        setLiveBuffer(live.profile, live.rewind, live.capMb);
    }

    /** The space free for the live ring's disk, 0 when unknown. */
    public final long liveRingFreeBytes() {
        // Free bytes come back null when unknown, which this maps to 0.
        Long free = StorageUtils.freeBytes(recorder.cacheDir);
        return free != null ? free : 0L;
    }

    /**
     * Tells the recorder whether the player is behind live, which the "whileBehind" disk mode
     * follows: paused, or further back than the threshold that a reopen goes back by.
     */
    public final void trackLive(long now) {
        // Without a ring channel or a known ring lag, the recorder is left as it is.
        Long callId = liveCallId;
        if (callId == null) {
            return;
        }
        RecorderSnapshot window = recorder.getSnapshot(callId);
        if (window == null || window.lagSecs == null) {
            return;
        }
        // For example, with thresholdUs 2,500,000 thresholdSeconds() is 3.5, so behind must exceed
        // 4.5. A lag of 3.0 plus 2.0 buffered gives 5.0, which counts as behind.
        double behind = window.lagSecs + this.player.getTotalBufferedDuration() / 1000.0;
        recorder.updateLiveMode(pausedAtMs > 0L || behind > thresholdSeconds() + 1.0);
    }

    /**
     * Keeps the current gain in dB and takes every other setting from the record.
     */
    public final void setSound(SoundRecord sound) {
        setSoundLevel(sound.level, sound.night, sound.dialogue, sound.downmix, loudness.settings.gainDb, sound.spatial);
    }

    /** The gain alone: the stages stay as setSound left them. */
    public final void setSoundGain(double gainDb) {
        // The spatial flag is kept from the last call.
        SoundSettings settings = loudness.settings;
        setSoundLevel(settings.gainEnabled, settings.compressorEnabled, settings.voiceBoost, settings.downmixToStereo,
                gainDb, spatialAudio);
    }

    /**
     * Passes the switch to the display monitor.
     */
    public final void setFrameRateMatching(boolean on) {
        displayMonitor.setMatchFrameRateEnabled(on);
    }

    /**
     * The look applies to the subtitles of every video view.
     */
    public final void setSubtitleLook(SubtitleLookRecord subtitleLookRecord) {
        // Parses the record's spec string into a caption style and hands it to the shared store.
        final Handler handler = CaptionStyleStore.handler;
        final CaptionStyle currentStyle = CaptionStyleStore.current;
        CaptionStyleStore.apply(CaptionStyle.parse(subtitleLookRecord.spec$legato_exoplayer_release()));
    }
}
