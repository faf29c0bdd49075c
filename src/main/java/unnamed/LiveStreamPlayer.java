package unnamed;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import androidx.media3.decoder.ffmpeg.FfmpegLibrary;
import androidx.media3.exoplayer.hls.HlsMediaSource$Factory;

import com.facebook.react.bridge.ReactApplicationContext;

import java.io.File;
import java.util.AbstractCollection;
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
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public final class LiveStreamPlayer {
    public long lastEventMs;
    public int surfaceSwitches;
    public int videoDecoderInits;
    public int videoDecoderReleases;
    public int audioTrackInits;
    public int audioUnderruns;
    public int stallCount;
    public LegatoAudioSink audioStats;
    public int audioStuckCount;
    public long lastStallMs;
    public long stallStartMs;
    public Long liveCallId;
    public int liveUriSeq;
    public long lastSpeedChangeMs;
    public long lastWindowReportMs;
    public long requestedCushionMs;
    public long cushionMs;
    public boolean spatialAudio;
    public Request currentRequest;
    public int generation;
    public boolean bufferFlushed;
    public boolean audioAttached;
    public boolean responded;
    public long openedAtMs;
    public long firstFrameMs;
    public long playedMsOffset;
    public String videoFormat;
    public String audioFormat;
    public long lastDiscardMs;
    public int stallPollerTicks;
    public ScreenOnListener keepScreenOnListener;
    public boolean keepScreenOn;
    public long pausedAtMs;
    public final ReactApplicationContext context;
    public final BridgeDispatcher eventSink;
    public final Handler handler;
    public final AtomicLong screenState;
    public int streamType;
    public double lastSpeedRequest;
    public final HashMap trackInfo;
    public int lastVideoHeight;
    public final ClockAnchor clockAnchor;
    public final boolean audioSimArmed;
    public long firstRenderMs;
    public final DisplayMonitor displayMonitor;
    public final SoundProcessor loudness;
    public final boolean liveBufferOn;
    public final LiveTimeline liveTimeline;
    public double lagSeconds;
    public final CallTracker callTracker;
    public final LiveRecorder recorder;
    public final ThresholdLoadControl threshold;
    public final el1 player;
    public float playbackSpeed;
    public boolean rateControlEnabled;
    public final ba runnable;

    public LiveStreamPlayer(ReactApplicationContext context, BufferConfig config, BridgeDispatcher eventSink) {
        this.context = context;
        this.eventSink = eventSink;
        Looper mainLooper = Looper.getMainLooper();
        this.handler = new Handler(mainLooper);
        p11 trackSelector = new p11(context);
        this.screenState = new AtomicLong(0L);
        this.streamType = -1;
        lastSpeedRequest = -1.0;
        trackInfo = new HashMap<>();
        this.lastVideoHeight = -1;
        ClockAnchor anchor = new ClockAnchor(0);
        anchor.startUs = Long.MIN_VALUE;
        clockAnchor = anchor;
        // The simulation flag is fixed for the lifetime of this player.
        boolean simArmed = audioSimArmed = Log.isLoggable("LegatoAudioSim", 3);
        firstRenderMs = -1L;
        displayMonitor = new DisplayMonitor(context, eventSink);
        loudness = new SoundProcessor();
        // The live-buffer, ring-fit and end-burst properties are read once here. The rate, cushion
        // and no-play properties are read again on every open.
        boolean liveBufferOff = mj2.e(SystemProps.get("debug.legato.livebuffer"), "off");
        if (liveBufferOff) {
            Log.w("LegatoLive",
                    "the live buffer is off (debug.legato.livebuffer=off): live TS opens straight from the provider");
        }
        liveBufferOn = !liveBufferOff;
        LiveTimeline timeline = new LiveTimeline();
        timeline.startUs = -1L;
        timeline.onStart = new op3(5);
        liveTimeline = timeline;
        lagSeconds = -1.0;
        cr3 clientBuilder = new cr3();
        TimeUnit unit = TimeUnit.SECONDS;
        clientBuilder.a(8L, unit);
        clientBuilder.y = sf6.b(12L, unit);
        clientBuilder.f = false;
        clientBuilder.h = true;
        clientBuilder.i = true;
        dr3 client = new dr3(clientBuilder);
        callTracker = new CallTracker(client);
        File cacheDir = context.getCacheDir();
        File ringDir = new File(cacheDir, "live-ring");
        lz2 clock = new lz2(0, this);
        boolean ringFitOff = mj2.e(SystemProps.get("debug.legato.ringfit"), "off");
        if (ringFitOff) {
            Log.w("LegatoLive", "the low profile's memory ring isn't fitted to the stream (debug.legato.ringfit=off)");
        }
        boolean ringFit = !ringFitOff;
        boolean endBurstOff = mj2.e(SystemProps.get("debug.legato.endburst"), "off");
        if (endBurstOff) {
            Log.w("LegatoLive",
                    "PB-10's reconnects: no end-burst back-off, each close waited for (debug.legato.endburst=off)");
        }
        recorder = new LiveRecorder(callTracker, ringDir, clock, ringFit, !endBurstOff);
        int minBufferMs = config.minBufferMs;
        int maxBufferMs = config.maxBufferMs;
        int bufferForPlaybackMs = config.bufferForPlaybackMs;
        threshold = new ThresholdLoadControl(minBufferMs, maxBufferMs, bufferForPlaybackMs);
        PlayerRenderersFactory renderersFactory = new PlayerRenderersFactory(this, context);
        renderersFactory.rendererMode = 1;
        renderersFactory.decoderFallback = true;
        tk1 builder = new tk1(context, renderersFactory);
        c02.v(!builder.y);
        builder.f = new j4(21, threshold);
        c02.v(!builder.y);
        builder.e = new j4(22, trackSelector);
        long minOffsetUs = tf6.L(20L);
        long maxOffsetUs = tf6.L(500L);
        rz0 speedControl = new rz0(1.0F, 1.0F, minOffsetUs, maxOffsetUs);
        c02.v(!builder.y);
        builder.q = speedControl;
        uk_2 attributes = new uk_2(3, 1);
        c02.v(!builder.y);
        builder.j = attributes;
        builder.k = true;
        c02.v(!builder.y);
        builder.l = true;
        c02.v(!builder.y);
        builder.y = true;
        this.player = new el1(builder);
        PlayerEventListener eventListener = new PlayerEventListener(this);
        this.player.m.a(eventListener);
        PlayerAnalyticsListener analyticsListener = new PlayerAnalyticsListener(this);
        jx0 analytics = this.player.r;
        analytics.f.a(analyticsListener);
        FrameMetadataListener frameListener = new FrameMetadataListener(this);
        this.player.N();
        // message type 7 installs the video frame metadata listener on the video renderer
        l24 message = this.player.b(this.player.w);
        message.d(7);
        message.c(frameListener);
        message.b();
        displayMonitor.onChange = new y(7, this);
        Log.i("LegatoExo", "ExoPlayer 1.11.1; ffmpeg " + describeFfmpeg() + "; " + describePassthrough());
        if (simArmed) {
            Log.w("LegatoExo", "audio output simulation armed (log.tag.LegatoAudioSim)");
        }
        playbackSpeed = 1.0F;
        rateControlEnabled = true;
        runnable = new ba(16, this);
    }

    public static String describeFfmpeg() {
        if (FfmpegLibrary.isAvailable()) {
            Iterable mimeTypes = sf0.T(new String[]{"audio/ac3", "audio/eac3", "audio/vnd.dts", "audio/true-hd",
                    "audio/mpeg-L2"});
            ArrayList supported = new ArrayList<>();
            for (Object mimeType : mimeTypes) {
                // Only the listed MIME types the library reports as supported are shown.
                if (FfmpegLibrary.supportsFormat((String) mimeType)) {
                    supported.add(mimeType);
                }
            }
            String joined = rf0.x0(supported, ",", null, null, new mc0(17), 30);
            return FfmpegLibrary.getVersion() + " (" + joined + ")";
        }
        return "not available";
    }

    public final String describePassthrough() {
        sv4 defaultEncodings = yk.e;
        uk_2 defaultAttributes = uk_2.d;
        sv4 surroundEncodings = yk.f;
        yk capabilities = yk.b(context, defaultAttributes, null, surroundEncodings);
        Iterable encodings = sf0.T(new Integer[]{5, 6, 18, 7, 8, 14});
        ArrayList supported = new ArrayList<>();
        for (Object encoding : encodings) {
            int value = ((Number) encoding).intValue();
            if (tf6.k(capabilities.a, value)) {
                supported.add(encoding);
            }
        }
        String joined = rf0.x0(supported, ",", null, null, new mc0(16), 30);
        // An empty list means no passthrough encoding is supported.
        String listed = joined.length() == 0 ? "none (no receiver)" : joined;
        int maxChannels = capabilities.b;
        return "passthrough: " + listed + ", max channels " + maxChannels;
    }

    public final void close() {
        this.handler.removeCallbacks(runnable);
        // The ring is released even when no request is open.
        if (liveCallId != null) {
            recorder.release();
            liveCallId = null;
        }
        // With no request open, the player and the calls are left as they are.
        if (this.currentRequest == null) {
            return;
        }
        this.currentRequest = null;
        // Counted before cancelling so the log can report how many calls were cut.
        int activeCalls = callTracker.activeCalls();
        el1 exo = this.player;
        exo.N();
        exo.J(null);
        Object emptyCues = as0.b;
        sv4 emptyList = sv4.e;
        long positionUs = exo.h0.s;
        new as0(emptyList);
        // remove every media source holder from the playlist
        el1 exoPlayer = this.player;
        ArrayList holders = exoPlayer.p;
        exoPlayer.N();
        int size = holders.size();
        int count = Math.min(Integer.MAX_VALUE, size);
        // Nothing is rebuilt when the playlist is already empty.
        if (size > 0 && count != 0) {
            w14 oldInfo = exoPlayer.h0;
            int oldIndex = exoPlayer.l(oldInfo);
            long oldPosition = exoPlayer.d(oldInfo);
            k16 oldTimeline = oldInfo.a;
            exoPlayer.G++;
            // Holders are removed from the highest index down, so removing one never shifts the
            // index of an entry still to be removed. Here count equals the holder count, so the
            // playlist ends up empty.
            for (int index = count - 1; index >= 0; index--) {
                holders.remove(index);
            }
            wd5 shuffle = exoPlayer.M;
            int[] shuffled = shuffle.b;
            // Sized on the assumption that exactly count entries of the shuffle fall in the
            // removed range.
            int[] kept = new int[shuffled.length - count];
            int removed = 0;
            // Shuffle entries below count point at removed holders and are dropped; the rest move
            // down by count. For example, with count 2 and shuffle [3, 0, 2, 1], the result is [1,
            // 0]. Since count equals the holder count here, every entry is dropped and kept has
            // length zero.
            for (int index = 0; index < shuffled.length; index++) {
                int value = shuffled[index];
                if (value >= 0 && value < count) {
                    removed++;
                } else {
                    int target = index - removed;
                    if (value >= 0) {
                        value -= count;
                    }
                    kept[target] = value;
                }
            }
            // The new shuffle gets a Random seeded from the old one, so shuffling stays
            // reproducible from the original seed.
            long seed = shuffle.a.nextLong();
            Random random = new Random(seed);
            exoPlayer.M = new wd5(kept, random);
            ArrayList newHolders = exoPlayer.p;
            wd5 newShuffle = exoPlayer.M;
            n24 newTimeline = new n24(newHolders, newShuffle);
            Pair pair;
            // When both timelines have items, the old position is carried over if its period still
            // exists, and otherwise it is mapped to a surviving window. When either timeline is
            // empty, the index and position are reset only if the playlist has just become empty.
            if (!oldTimeline.p() && !newTimeline.p()) {
                pair = oldTimeline.i(exoPlayer.a, exoPlayer.o, oldIndex, tf6.L(oldPosition));
                Object periodUid = pair.first;
                if (newTimeline.b(periodUid) == -1) {
                    int windowIndex = nl1.U(exoPlayer.a, exoPlayer.o, 0, false, periodUid, oldTimeline, newTimeline);
                    if (windowIndex != -1) {
                        j16 window = exoPlayer.a;
                        newTimeline.m(windowIndex, window, 0L);
                        pair = exoPlayer.x(newTimeline, windowIndex, tf6.W(window.k));
                    } else {
                        pair = exoPlayer.x(newTimeline, -1, -9223372036854775807L);
                    }
                }
            } else {
                boolean becameEmpty = !oldTimeline.p() && newTimeline.p();
                pair = exoPlayer.x(newTimeline, becameEmpty ? -1 : oldIndex,
                        becameEmpty ? -9223372036854775807L : oldPosition);
            }
            w14 newInfo = exoPlayer.w(oldInfo, newTimeline, pair);
            int state = newInfo.e;
            // If the old current item was in the removed range and its period can't be found in
            // the new timeline, the new state is forced to 4 unless it is already 1 or 4.
            if (state != 1 && state != 4 && oldIndex >= 0 && oldIndex < count) {
                Object uid = oldInfo.b.a;
                if (nl1.U(exoPlayer.a, exoPlayer.o, 0, false, uid, oldTimeline, newTimeline) == -1) {
                    newInfo = el1.v(newInfo, 4);
                }
            }
            nl1 internal = exoPlayer.l;
            wd5 currentShuffle = exoPlayer.M;
            qv5 handlerWrapper = internal.g;
            pv5 removeMessage = qv5.c();
            removeMessage.a = handlerWrapper.a.obtainMessage(20, 0, count, currentShuffle);
            removeMessage.b();
            exoPlayer.L(newInfo, 0, !newInfo.b.a.equals(exoPlayer.h0.b.a), 4, exoPlayer.j(newInfo), -1);
        }
        callTracker.cancelAll();
        pausedAtMs = 0L;
        updateScreenOn(SystemClock.elapsedRealtime());
        Log.i("LegatoExo", "close gen=" + generation + " t=" + SystemClock.elapsedRealtime() + " (cancelled "
                + activeCalls + " call(s))");
    }

    public final boolean isLoggingAllowed() {
        // Logging is off only while the armed audio simulation is silenced.
        if (audioSimArmed) {
            if (AudioSimulation.silenced) {
                return false;
            }
        }
        return true;
    }

    public final Map stats() {
        kotlin.Pair media3 = new kotlin.Pair<>("media3", "1.11.1");
        String ffmpeg = describeFfmpeg();
        kotlin.Pair ffmpegPair = new kotlin.Pair<>("ffmpeg", ffmpeg);
        String passthrough = describePassthrough();
        kotlin.Pair capabilitiesPair = new kotlin.Pair<>("audioCapabilities", passthrough);
        Integer activeCalls = this.callTracker.activeCalls();
        kotlin.Pair activeCallsPair = new kotlin.Pair<>("activeCalls", activeCalls);
        Integer cancelledCalls = this.callTracker.cancelledCount;
        kotlin.Pair cancelledCallsPair = new kotlin.Pair<>("cancelledCalls", cancelledCalls);
        // Integer division: 2,500,700 µs is reported as 2500 ms.
        Long thresholdMs = threshold.thresholdUs / 1000L;
        kotlin.Pair thresholdPair = new kotlin.Pair<>("thresholdMs", thresholdMs);
        kotlin.Pair surfaceSwitchesPair = new kotlin.Pair<>("surfaceSwitches", (Integer) surfaceSwitches);
        kotlin.Pair decoderInitsPair = new kotlin.Pair<>("videoDecoderInits", (Integer) videoDecoderInits);
        kotlin.Pair decoderReleasesPair = new kotlin.Pair<>("videoDecoderReleases", (Integer) videoDecoderReleases);
        kotlin.Pair audioTrackInitsPair = new kotlin.Pair<>("audioTrackInits", (Integer) audioTrackInits);
        kotlin.Pair underrunsPair = new kotlin.Pair<>("audioUnderruns", (Integer) audioUnderruns);
        kotlin.Pair stallsPair = new kotlin.Pair<>("stalls", (Integer) stallCount);
        LegatoAudioSink sink = audioStats;
        AudioOutputMode mode;
        String modeName;
        String audioOutput;
        // With no sink or no mode, the output is reported as "real".
        if (sink != null && (mode = sink.mode) != null && (modeName = mode.name()) != null) {
            audioOutput = modeName.toLowerCase(Locale.ROOT);
        } else {
            audioOutput = "real";
        }
        kotlin.Pair audioOutputPair = new kotlin.Pair<>("audioOutput", audioOutput);
        kotlin.Pair audioStuckPair = new kotlin.Pair<>("audioStuck", (Integer) audioStuckCount);
        LegatoAudioSink switchSink = audioStats;
        Integer silentSwitches = switchSink != null ? switchSink.silentSwitches : 0;
        kotlin.Pair silentSwitchesPair = new kotlin.Pair<>("audioSilentSwitches", silentSwitches);
        LegatoAudioSink probeSink = audioStats;
        Integer probes = probeSink != null ? probeSink.probes : 0;
        kotlin.Pair probesPair = new kotlin.Pair<>("audioProbes", probes);
        Map display = displayMonitor.snapshot();
        kotlin.Pair displayPair = new kotlin.Pair<>("display", display);
        kotlin.Pair liveBufferPair = new kotlin.Pair<>("liveBuffer", (Boolean) liveBufferOn);
        LiveRecorder socketRing = recorder;
        ReentrantLock socketLock = socketRing.lock;
        // Each group of recorder fields is read under the recorder's lock so its values are
        // consistent with each other.
        socketLock.lock();
        int active;
        int idle;
        try {
            SocketPool pool = (SocketPool) socketRing.state.sockets;
            active = pool.active != null ? 1 : 0;
            idle = pool.idle.size();
        } finally {
            socketLock.unlock();
        }
        // An active socket counts as one on top of the idle ones. For example, 3 idle plus 1
        // active gives 4.
        Integer liveSockets = idle + active;
        kotlin.Pair liveSocketsPair = new kotlin.Pair<>("liveSockets", liveSockets);
        LiveRecorder peakRing = recorder;
        ReentrantLock peakLock = peakRing.lock;
        peakLock.lock();
        int peak;
        try {
            peak = ((PeakCounter) peakRing.state.peak).value;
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
                channelWritten = channel.writtenBytes;
            } else {
                channelWritten = 0L;
            }
        } finally {
            diskLock.unlock();
        }
        // Bytes written for closed channels plus the current channel's own count.
        Long liveDiskWritten = diskWritten + channelWritten;
        kotlin.Pair diskWrittenPair = new kotlin.Pair<>("liveDiskWritten", liveDiskWritten);
        kotlin.Pair[] pairs = new kotlin.Pair[]{
                media3, ffmpegPair, capabilitiesPair, activeCallsPair, cancelledCallsPair, thresholdPair,
                surfaceSwitchesPair, decoderInitsPair, decoderReleasesPair, audioTrackInitsPair, underrunsPair,
                stallsPair, audioOutputPair, audioStuckPair, silentSwitchesPair, probesPair, displayPair,
                liveBufferPair, liveSocketsPair, peakSocketsPair, opensPair, refusedPair, reconnectsPair,
                outagesPair, lastOutagePair, sessionsPair, diskWrittenPair};
        return v93.u0(pairs);
    }

    public final void openSource(Request request, int cancelledCalls, long startMs) {
        yc3 clipping = new yc3();
        sf2 emptyIterator = uf2.b;
        sv4 emptyList = sv4.e;
        List emptyKeys = Collections.EMPTY_LIST;
        ed3 requestMetadata = ed3.a;
        String url = request.url;
        Uri uri;
        if (url == null) {
            uri = null;
        } else {
            uri = Uri.parse(url);
        }
        // A MIME type is set only for "hls". Other formats are left for extractor sniffing.
        String mimeType = mj2.e(request.format, "hls") ? "application/x-mpegURL" : null;
        bd3 liveBuilder = new bd3();
        liveBuilder.d = 1.0F;
        liveBuilder.e = 1.0F;
        cd3 liveConfig = new cd3(liveBuilder);
        bd3 liveCopy = new bd3(0);
        liveCopy.a = liveConfig.a;
        liveCopy.b = liveConfig.b;
        liveCopy.c = liveConfig.c;
        liveCopy.d = liveConfig.d;
        liveCopy.e = liveConfig.e;
        dd3 localConfig;
        if (uri != null) {
            localConfig = new dd3(uri, mimeType, emptyList);
        } else {
            localConfig = null;
        }
        ad3 clippingProperties = new ad3(clipping);
        cd3 itemLiveConfig = new cd3(liveCopy);
        kd3 metadata = kd3.C;
        gd3 mediaItem = new gd3("", clippingProperties, localConfig, itemLiveConfig, metadata, requestMetadata);
        CallTracker tracker = this.callTracker;
        rl0 callFactory = new rl0(cancelledCalls, 0, tracker);
        t dataSourceFactory = new t(callFactory);
        String cookie = request.cookie;
        // A request without a cookie falls back to a value derived from the context.
        dataSourceFactory.d = cookie == null ? tf6.E(this.context) : cookie;
        LinkedHashMap headers = RequestHeaders.build(request.url, request.headersKey);
        lx0 properties = (lx0) dataSourceFactory.b;
        // The default headers are replaced wholesale under the properties' lock rather than
        // merged.
        synchronized (properties) {
            properties.c = null;
            ((HashMap) properties.b).clear();
            ((HashMap) properties.b).putAll(headers);
        }
        int requestGeneration = request.generation;
        dataSourceFactory.e = new LiveTransferListener(this, requestGeneration);
        pu0 upstream;
        // Bounded requests wrap the upstream factory; all others use it directly.
        if (request.isBounded()) {
            upstream = new gv3(20, dataSourceFactory);
        } else {
            upstream = dataSourceFactory;
        }
        int maxRetries = request.maxRetries;
        RetryPolicy retryPolicy = new RetryPolicy(maxRetries);
        nu mediaSource;
        if (mj2.e(request.format, "hls")) {
            HlsMediaSource$Factory factory = new HlsMediaSource$Factory(upstream);
            factory.i = retryPolicy;
            factory.j = true;
            localConfig.getClass();
            if (factory.b == null) {
                wy0 defaultTracker = new wy0();
                defaultTracker.c = new by0(22);
                defaultTracker.a = 3;
                factory.b = defaultTracker;
            }
            wy0 playlistTracker = factory.b;
            playlistTracker.b = factory.c;
            playlistTracker.a = factory.d;
            h92 parserFactory = factory.e;
            List streamKeys = localConfig.c;
            h92 parser = !streamKeys.isEmpty() ? new lx0(parserFactory, 13, streamKeys) : parserFactory;
            mb5 hlsDataSourceFactory = factory.a;
            bo3 loaderFactory = factory.g;
            factory.h.getClass();
            mediaItem.b.getClass();
            mediaItem.b.getClass();
            rd1 drm = rd1.e;
            rd1 drmSessionManager = rd1.e;
            bo3 loadErrorPolicy = factory.i;
            ix0 trackerFactory = factory.f;
            mb5 trackerDataSourceFactory = factory.a;
            trackerFactory.getClass();
            az0 tracker1 = new az0(trackerDataSourceFactory, loadErrorPolicy, parser);
            long elapsedOffsetMs = factory.l;
            boolean chunkless = factory.j;
            int metadataType = factory.k;
            mediaSource = new a92(mediaItem, hlsDataSourceFactory, playlistTracker, loaderFactory, drmSessionManager,
                    loadErrorPolicy, tracker1, elapsedOffsetMs, chunkless, metadataType);
        } else {
            sy0 extractors = new sy0();
            Object extractorsFactory = extractors;
            synchronized (extractorsFactory) {
                extractors.a = true;
            }
            // A live stream takes precedence over the bounded check, so a live bounded request
            // gets the live hook and not the catch-up factory.
            if (request.liveStream) {
                y liveHook = new y(8, request);
                extractorsFactory = new ln4(extractorsFactory, 14, liveHook);
            } else if (request.isBounded()) {
                // For example, a 30 s window gives a 30000 ms offset.
                long offsetMs = request.windowSeconds * 1000L;
                extractorsFactory = new CatchUpExtractorsFactory(extractors, offsetMs);
            }
            fl1 progressiveFactory = new fl1(19, extractorsFactory);
            localConfig.getClass();
            localConfig.getClass();
            localConfig.getClass();
            rd1 drm = rd1.e;
            mediaSource = new x74(mediaItem, upstream, progressiveFactory, drm, retryPolicy);
        }
        el1 exo = this.player;
        // -9223372036854775807 means no start position. Any other value is passed as the start
        // position in ms.
        if (startMs != -9223372036854775807L) {
            exo.N();
            List sources = Collections.singletonList(mediaSource);
            exo.N();
            exo.E(sources, 0, startMs, false);
        } else {
            exo.N();
            List sources = Collections.singletonList(mediaSource);
            exo.N();
            exo.E(sources, -1, -9223372036854775807L, true);
        }
        el1 exoPlayer = this.player;
        exoPlayer.N();
        exoPlayer.K(1, true);
        this.player.z();
    }

    public final void openLive(long channelId, Double backSeconds, boolean play) {
        rd1 drm = rd1.e;
        // The sequence number makes every open a distinct URI, even when the channel is the same.
        int seq = ++liveUriSeq;
        Uri.Builder builder = new Uri.Builder().scheme("legato-live").authority("ring")
                .appendPath(String.valueOf(channelId)).appendPath(seq + ".ts");
        if (backSeconds != null && backSeconds > 0.0) {
            builder.appendQueryParameter("back",
                    String.format(Locale.ROOT, "%.3f", Arrays.copyOf(new Object[]{backSeconds}, 1)));
        }
        Uri uri = builder.build();
        // The timeline is reset, and its start callback bound to this channel, before the new
        // source is set.
        liveTimeline.startUs = -1L;
        LiveTimeline timeline = liveTimeline;
        j52 onStart = new j52(1, channelId, this);
        timeline.onStart = onStart;
        yc3 clipping = new yc3();
        sf2 emptyIterator = uf2.b;
        sv4 emptyList = sv4.e;
        List emptyKeys = Collections.EMPTY_LIST;
        bd3 liveBuilder = new bd3();
        ed3 requestMetadata = ed3.a;
        dd3 localConfig = new dd3(uri, null, emptyList);
        gd3 mediaItem = new gd3("", new ad3(clipping), localConfig, new cd3(liveBuilder), kd3.C, requestMetadata);
        LiveRecorder ring = recorder;
        ln4 ringSource = new ln4(ring);
        sy0 extractors = new sy0();
        LiveTimeline extractorTimeline = liveTimeline;
        ln4 ringExtractors = new ln4(extractors, extractorTimeline);
        fl1 progressiveFactory = new fl1(19, ringExtractors);
        // Zero retries for the ring source.
        RetryPolicy retryPolicy = new RetryPolicy(0);
        mediaItem.b.getClass();
        mediaItem.b.getClass();
        x74 source = new x74(mediaItem, ringSource, progressiveFactory, drm, retryPolicy);
        el1 exo = this.player;
        exo.N();
        List sources = Collections.singletonList(source);
        exo.N();
        exo.E(sources, -1, -9223372036854775807L, true);
        // When play is false, the play-when-ready setting is left as it was.
        if (play) {
            el1 exoPlayer = this.player;
            exoPlayer.N();
            exoPlayer.K(1, true);
        }
        this.player.z();
    }

    public final void open(Request request) {
        // With this property set, open behaves like close and keeps no request.
        if (mj2.e(SystemProps.get("debug.legato.noplay"), "1")) {
            Log.w("LegatoExo", "open gen=" + request.generation
                    + " refused: debug.legato.noplay=1 (the lab's no-stream switch)");
            close();
            return;
        }
        // The generation is taken from the request before anything can emit.
        this.currentRequest = request;
        this.generation = request.generation;
        rateControlEnabled = !mj2.e(SystemProps.get("debug.legato.rate"), "off");
        pausedAtMs = 0L;
        this.bufferFlushed = false;
        this.audioAttached = false;
        this.responded = false;
        this.openedAtMs = SystemClock.elapsedRealtime();
        playedMsOffset = 0L;
        this.screenState.set(0L);
        this.lastSpeedRequest = -1.0;
        lastDiscardMs = 0L;
        DisplayMonitor monitor = displayMonitor;
        int requestGeneration = request.generation;
        monitor.generation = requestGeneration;
        FrameRateState frameRateState = monitor.frameRateState;
        frameRateState.generation = requestGeneration;
        frameRateState.reported = false;
        frameRateState.lastRate = null;
        frameRateState.lastMode = null;
        FrameRateTracker refreshTracker = monitor.refreshTracker;
        refreshTracker.generation = requestGeneration;
        refreshTracker.armed = true;
        String cushionProperty = SystemProps.get("debug.legato.cushion");
        Long cushionValue;
        long cushion;
        if (cushionProperty != null && (cushionValue = xp5.l0(cushionProperty)) != null) {
            // The parsed property is bounded to 0 to 60000 ms. A missing or unparsable value
            // counts as 0.
            cushion = w35.j(cushionValue, 0L, 60000L);
        } else {
            cushion = 0L;
        }
        // The threshold is recomputed only when the cushion property changes. When both the
        // requested cushion and the lab cushion are zero, the threshold is left as it was.
        if (cushion != cushionMs) {
            cushionMs = cushion;
            long requested = this.requestedCushionMs;
            if (requested > 0L || cushion > 0L) {
                ThresholdLoadControl control = this.threshold;
                long max = Math.max(requested, cushion);
                // Worked example: a requested cushion of 2000 ms and a lab cushion of 5000 ms give
                // a threshold of 5,000,000 µs.
                control.thresholdUs = Math.max(0L, max) * 1000L;
            }
            recorder.setThresholdSeconds(thresholdSeconds());
        }
        if (cushion > 0L) {
            Log.w("LegatoExo", "lab cushion: every threshold at least " + cushion + " ms (debug.legato.cushion)");
        }
        int closedCalls = this.callTracker.activeCalls();
        lagSeconds = -1.0;
        boolean buffered = request.isLive && liveBufferOn;
        // A request that doesn't use the ring drops any ring still held from a previous live open.
        if (!buffered && liveCallId != null) {
            recorder.release();
            liveCallId = null;
        }
        // Calls still in flight for the previous stream are cancelled before the new source is
        // built.
        int cancelledCalls = this.callTracker.cancelAll();
        el1 exo = this.player;
        b56 parameters = exo.s();
        List trackTypes = sf0.T(new Integer[]{1, 3});
        // re-enable audio and video if either is disabled or overridden
        boolean restricted = false;
        if (!trackTypes.isEmpty()) {
            Iterator typeIterator = trackTypes.iterator();
            while (typeIterator.hasNext()) {
                int type = ((Number) typeIterator.next()).intValue();
                if (parameters.v.contains(type)) {
                    restricted = true;
                    break;
                }
            }
        }
        if (!restricted) {
            AbstractCollection overrideGroups = parameters.u.keySet();
            if (!overrideGroups.isEmpty()) {
                jd6 groups = ((vv4) overrideGroups).p_3();
                sf2 groupIterator = (sf2) groups;
                while (groupIterator.hasNext()) {
                    if (trackTypes.contains(((s46) groupIterator.next()).c)) {
                        restricted = true;
                        break;
                    }
                }
            }
        }
        if (restricted) {
            k11 current = (k11) parameters;
            j11 rebuilt = new j11(current);
            for (Object type : trackTypes) {
                int value = ((Number) type).intValue();
                rebuilt.b(value);
                rebuilt.d(value, false);
            }
            exo.G(new k11(rebuilt));
        }
        if (request.isBounded()) {
            long catchUpStart = request.startMs;
            // A bounded request always opens at its own window, so a start time on it is only
            // logged.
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
            String cookie = request.cookie;
            if (cookie == null) {
                cookie = tf6.E(this.context);
            }
            String headersKey = request.headersKey;
            DeferredWork deferred = new DeferredWork();
            ReentrantLock lock = ring.lock;
            lock.lock();
            long channelId;
            boolean atLiveEdge;
            try {
                LiveChannel existing = ring.channel;
                // An existing channel with the same URL is reused, with its ring contents and
                // plan. The player rejoins at the live edge only if the channel's read cursor has
                // no anchor; otherwise it opens back by thresholdSeconds().
                if (existing != null && mj2.e(existing.url, url)) {
                    channelId = existing.id;
                    atLiveEdge = existing.cursor.anchor == null;
                } else {
                    if (existing != null) {
                        // A channel for another URL is closed before the new one takes the next
                        // id, so at most one channel exists at a time.
                        ring.closeChannel(existing);
                    }
                    channelId = ring.lastChannelId + 1L;
                    ring.lastChannelId = channelId;
                    Long freeBytes = DiskSpace.freeBytes(ring.dir);
                    LiveProfileResolver profile = ring.profile;
                    boolean fitted = ring.fits(profile);
                    String profileName = profile.profile;
                    String rewind = profile.rewind;
                    Double capMb = profile.capMb;
                    Double free;
                    if (freeBytes != null) {
                        free = (double) freeBytes;
                    } else {
                        free = null;
                    }
                    // The fit history is passed only when the ring is fitted to the profile. Free
                    // disk space may be unknown (null).
                    RingPlan plan = RingPlanner.plan(profileName, rewind, capMb, free, fitted ? ring.fitHistory : null);
                    int memoryBytes;
                    if (fitted) {
                        memoryBytes = ring.fitMemory(profile, plan, ring.fitHistory);
                    } else {
                        memoryBytes = (int) plan.memoryBytes;
                    }
                    MemoryRing memory = ring.memoryRing;
                    // The memory ring is reused when its capacity already matches. Otherwise the
                    // new ring is built first, the previous one is released, and then it is
                    // replaced.
                    if (memory == null || memory.capacity != memoryBytes) {
                        memory = new MemoryRing(memoryBytes);
                        MemoryRing previous = ring.memoryRing;
                        if (previous != null) {
                            previous.release();
                        }
                        ring.memoryRing = memory;
                    }
                    File dir = ring.dir;
                    // The pid in the file name keeps ring files from different processes apart in
                    // the shared cache directory. The channel id keeps successive channels apart.
                    String fileName = android.os.Process.myPid() + "-" + channelId + ".ts";
                    File file = new File(dir, fileName);
                    long now = ((Number) ring.clock.invoke()).longValue();
                    s8 onDiscard = new s8(1, ring, LiveRecorder.class, "discard",
                            "discard(Luk/co/example/legato/exoplayer/live/DiskRing;)V", 0, 12);
                    LiveChannel channel = new LiveChannel(channelId, url, cookie, headersKey, profile, plan, memory, file,
                            now, onDiscard);
                    // In "always" disk mode, a cursor whose buffer already holds data is rewound
                    // to offset 0.
                    if (plan.diskMode.equals("always")) {
                        ReadCursor cursor = channel.cursor;
                        if (cursor.buffer.limit > 0L) {
                            cursor.offset = 0L;
                        }
                    }
                    ring.channel = channel;
                    ring.stats.sessions++;
                    RingState state = ring.state;
                    ReconnectPolicy policy = (ReconnectPolicy) state.policy;
                    ReconnectPolicy defaults = ring.defaultPolicy;
                    List delays = defaults.delays;
                    state.policy = ReconnectPolicy.copy(policy, defaults.initialDelayMs, delays, null, 0, null, null, 250);
                    int limit = ring.reconnectLimit;
                    ReconnectPolicy channelPolicy;
                    // A reconnect limit above 1 becomes limit − 1 plain retries. For example, a
                    // limit of 4 gives 3 retries. A limit of 1 or less uses the fixed 1 s, 2 s and
                    // 4 s back-off schedule instead.
                    if (limit > 1) {
                        limit--;
                        BackoffClock backoffClock = ReconnectPolicy.DEFAULT_CLOCK;
                        channelPolicy = new ReconnectPolicy(null, limit, backoffClock, 31);
                    } else {
                        List backoff = sf0.T(new Long[]{1000L, 2000L, 4000L});
                        BackoffSchedule schedule = new BackoffSchedule(backoff);
                        BackoffClock backoffClock = ReconnectPolicy.DEFAULT_CLOCK;
                        channelPolicy = new ReconnectPolicy(schedule, 0, backoffClock, 47);
                    }
                    // The channel policy replaces the ring state's policy only when applyPolicy is
                    // set. The reset of delays just above always applies.
                    if (ring.applyPolicy) {
                        RingState current = ring.state;
                        current.policy = ReconnectPolicy.copy((ReconnectPolicy) current.policy, 0L, null,
                                channelPolicy.schedule, channelPolicy.retries, channelPolicy.clock,
                                channelPolicy.onRetry, 15);
                    }
                    Object[] memoryMiB = new Object[]{memory.capacity / 1.048576E06};
                    Log.i("LegatoLive",
                            "live channel " + channelId + ": memory " + String.format("%.1f", Arrays.copyOf(memoryMiB, 1))
                            + " MiB, disk " + ((long) plan.diskBytes >> 20) + " MiB (" + plan.diskMode + ", "
                            + profile.profile + ", rewind " + profile.rewind + ")");
                    atLiveEdge = true;
                }
                long now = ((Number) ring.clock.invoke()).longValue();
                String key = String.valueOf(channelId);
                ring.record(new ChannelEvent(now, key), deferred);
            } finally {
                lock.unlock();
            }
            // Deferred work queued by record() runs only after the ring lock has been released.
            deferred.flush();
            liveCallId = channelId;
            // A reused channel that is not at the live edge opens thresholdSeconds() back from
            // live. A new channel always opens at the edge.
            openLive(channelId, atLiveEdge ? null : Double.valueOf(thresholdSeconds()), true);
            LiveRecorder openedRing = recorder;
            ReentrantLock openedLock = openedRing.lock;
            openedLock.lock();
            // The channel may have answered already, for example a reused channel. In that case no
            // later response event arrives, so "opened" is reported here. A channel swapped out in
            // the meantime (different id) counts as not responded.
            boolean alreadyResponded;
            try {
                LiveChannel channel = openedRing.channel;
                if (channel != null) {
                    if (channel.id != channelId) {
                        channel = null;
                    }
                    alreadyResponded = channel != null && channel.responded;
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
            // A start position is passed only when it is positive and the request is unbounded.
            // Otherwise -9223372036854775807 means no start position.
            openSource(request, cancelledCalls,
                    request.startMs > 0L && !request.isBounded() ? request.startMs : -9223372036854775807L);
        }
        // The speed is set back to 1.0 for each new stream.
        if (this.player.o().a != 1.0F) {
            this.player.F(x14.d);
        }
        playbackSpeed = 1.0F;
        Log.i("LegatoExo",
                "open gen=" + request.generation + " " + request.format + " live=" + request.liveStream
                + (buffered ? " buffered" : "") + " (closed " + closedCalls + " call(s) first)");
        Handler mainHandler = this.handler;
        ba poll = this.runnable;
        // Removing the pending poll first leaves exactly one poll scheduled, 250 ms after the
        // open.
        mainHandler.removeCallbacks(poll);
        this.stallPollerTicks = 0;
        mainHandler.postDelayed(poll, 250L);
    }

    public final double thresholdSeconds() {
        // Integer division drops sub-millisecond parts before adding the 1 s margin. For example,
        // 4,500,999 µs gives 4500 ms, which is 4.5 s + 1.0 = 5.5 s.
        return threshold.thresholdUs / 1000L / 1000.0 + 1.0;
    }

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

    public final void emit(String rawName, kotlin.Pair... values) {
        if (currentRequest == null) {
            return;
        }
        // Events are dropped while no request is open. Every event carries the current generation
        // so stale events can be told apart.
        HashMap payload = new HashMap<>(values.length + 2);
        payload.put("type", rawName);
        payload.put("gen", generation);
        for (kotlin.Pair value : values) {
            // Values are put after type and gen, so a value with either key replaces it.
            payload.put((String) value.a, value.b);
        }
        eventSink.invoke(payload);
    }

    /**
     * Unlike emit, this is sent even when no request is open.
     */
    public final void emitAudioOutput(String state, kotlin.Pair... values) {
        HashMap payload = new HashMap<>(values.length + 3);
        payload.put("type", "audioOutput");
        payload.put("gen", generation);
        payload.put("state", state);
        for (kotlin.Pair value : values) {
            payload.put((String) value.a, value.b);
        }
        eventSink.invoke(payload);
    }

    public final void reportLiveWindow(long played, boolean paced) {
        Long callId = liveCallId;
        if (callId != null) {
            long id = callId;
            // Reports are throttled to one per 1000 ms of played time unless paced is set.
            if (paced || played - lastWindowReportMs >= 1000L) {
                LiveWindow snapshot = recorder.window(id);
                if (snapshot != null) {
                    long heldBytes = snapshot.heldBytes;
                    double backSecs = snapshot.backSecs;
                    // The report time is only advanced when a snapshot exists, so a missing window
                    // is retried on the next call.
                    lastWindowReportMs = played;
                    double lag = lagSeconds;
                    el1 exo = this.player;
                    // A manual lag value expires 3000 ms after the last speed change. When not
                    // paced and the player is in state 3, it expires after 300 ms instead.
                    if (lag >= 0.0 && (played - lastSpeedChangeMs > 3000L
                            || !paced && exo.p() == 3 && played - lastSpeedChangeMs > 300L)) {
                        lagSeconds = -1.0;
                    }
                    Double liveLag = snapshot.lagSecs;
                    double aheadSecs = exo.r() / 1000.0;
                    double manualLag = lagSeconds;
                    Double behindSecs;
                    // Without a manual lag, how far behind live the player is equals the ring's
                    // lag plus what the player has buffered ahead. For example, 2.5 s + 1.2 s =
                    // 3.7 s. It is null when the ring reports no lag.
                    if (!(manualLag >= 0.0)) {
                        if (liveLag == null) {
                            behindSecs = null;
                        } else {
                            behindSecs = liveLag + aheadSecs;
                        }
                    } else {
                        behindSecs = manualLag;
                    }
                    if (Log.isLoggable("LegatoZap", 3)) {
                        exo.N();
                        mw0 counters = exo.Y;
                        int ringGeneration = this.generation;
                        String lagText = liveLag != null
                                ? String.format("%.2f",
                                Arrays.copyOf(new Object[]{Double.valueOf(liveLag.doubleValue())}, 1)) : null;
                        String aheadText = String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(aheadSecs)}, 1));
                        String backText = String.format("%.1f", Arrays.copyOf(new Object[]{Double.valueOf(backSecs)}, 1));
                        long heldKiB = heldBytes >> 10;
                        int state = exo.p();
                        String speedText = String.format("%.3f",
                                Arrays.copyOf(new Object[]{Float.valueOf(exo.o().a)}, 1));
                        Integer rendered = counters != null ? Integer.valueOf(counters.e) : null;
                        Integer dropped = counters != null ? Integer.valueOf(counters.g) : null;
                        Integer skipped = counters != null ? Integer.valueOf(counters.f) : null;
                        StringBuilder builder = new StringBuilder("ring gen=");
                        builder.append(ringGeneration);
                        builder.append(" lag=");
                        builder.append(lagText);
                        builder.append(" ahead=");
                        jp0.y(builder, aheadText, " back=", backText, " held=");
                        String windowLine = builder.append(heldKiB).append("KiB state=").append(state).append(" speed=")
                                .append(speedText).append(" rendered=").append(rendered).append(" dropped=")
                                .append(dropped).append(" skipped=").append(skipped).toString();
                        if (Log.isLoggable("LegatoZap", 3)) {
                            Log.d("LegatoZap", jp0.p("surface ", windowLine, " t=", SystemClock.elapsedRealtime()));
                        }
                    }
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

    public final void setLiveBuffer(String profile, String windowMode, Double capMb) {
        LiveProfileResolver resolver = new LiveProfileResolver(profile, windowMode, capMb);
        LiveRecorder ring = recorder;
        // In open, the profile is read only when a new channel is created, so a reused channel
        // keeps its plan.
        ring.profile = resolver;
        Log.i("LegatoExo",
                jp0.q("live buffer: profile ", profile, ", rewind ", windowMode,
                capMb != null ? ", cap " + (long) capMb.doubleValue() + " MB" : ""));
    }

    public final void setPaused(boolean paused) {
        long pausedAt = 0L;
        if (paused) {
            long current = pausedAtMs;
            Long existing = current;
            if (current <= 0L) {
                existing = null;
            }
            // Pausing again keeps the first pause time, so repeated pause calls don't restart the
            // 30-minute screen-on window. Resuming sets it to 0.
            pausedAt = existing != null ? existing.longValue() : SystemClock.elapsedRealtime();
        }
        pausedAtMs = pausedAt;
        el1 exo = this.player;
        exo.N();
        exo.K(1, !paused);
        updateScreenOn(SystemClock.elapsedRealtime());
        // The recorder is told only about pauses. Resuming goes through the player alone here.
        if (paused && liveCallId != null) {
            recorder.setPaused(true);
        }
    }

    public final void setRate(double rate) {
        double abs = Math.abs(rate);
        float speed = 1.0F;
        // The rate is bounded to 0.9 to 1.0 only when it is finite and rate control is on;
        // otherwise 1.0 is used. NaN fails the comparison as well. For example, 1.2 gives 1.0, 0.5
        // gives 0.9 and NaN gives 1.0.
        float requested = abs <= Double.MAX_VALUE && rateControlEnabled ? (float) w35.f(rate, 0.9, 1.0) : 1.0F;
        int encoding = this.streamType;
        // passthrough encodings can't be played at another speed
        if (encoding == -1 || encoding != 5 && encoding != 6 && encoding != 7 && encoding != 8 && encoding != 14
                && encoding != 30 && encoding != 17 && encoding != 18) {
            speed = requested;
        }
        float current = playbackSpeed;
        el1 exo = this.player;
        // The call is skipped only when both the stored speed and the player's actual speed
        // already match, so a speed changed elsewhere is still put back.
        if (speed == current && exo.o().a == speed) {
            return;
        }
        playbackSpeed = speed;
        exo.F(new x14(speed));
        Log.i("LegatoExo", "rate ".concat(String.format("%.3f", Arrays.copyOf(new Object[]{Float.valueOf(speed)}, 1))));
    }

    public final void setSoundLevel(boolean enabled, boolean mode, boolean dialogue, boolean downmix, double boostDb,
            boolean spatial) {
        SoundProcessor processor = loudness;
        SoundSettings settings = new SoundSettings(enabled, mode, dialogue, boostDb, downmix);
        processor.settings = settings;
        // Audio attributes are rebuilt only when the spatial setting actually changes.
        if (spatial != this.spatialAudio) {
            this.spatialAudio = spatial;
            el1 exo = this.player;
            uk_2 attributes = new uk_2(3, !spatial ? 1 : 0);
            r33 listeners = exo.m;
            exo.N();
            if (!exo.e0) {
                if (!Objects.equals(exo.Z, attributes)) {
                    exo.Z = attributes;
                    exo.D(1, 3, attributes);
                    listeners.c(20, new j4(25, attributes));
                }
                nl1 internal = exo.l;
                uk_2 currentAttributes = exo.Z;
                qv5 handlerWrapper = internal.g;
                pv5 attributesMessage = qv5.c();
                attributesMessage.a = handlerWrapper.a.obtainMessage(31, 1, 0, currentAttributes);
                attributesMessage.b();
                listeners.b();
            }
        }
        SoundProcessor current = loudness;
        // A downmix change that hasn't been applied yet while the processor is armed records the
        // time and, when a sink exists, queues a reconfigure on it.
        if (current.armed && current.appliedDownmix != current.settings.downmix) {
            loudness.reconfiguredAtMs = SystemClock.elapsedRealtime();
            LegatoAudioSink sink = audioStats;
            if (sink != null) {
                PlaybackAction action = PlaybackAction.RECONFIGURE;
                sink.pendingActions.add(action);
            }
        }
        String lvl = "sound level=" + enabled + " night=" + mode + " dialogue=" + dialogue + " downmix=" + downmix
                + " spatial=" + spatial + " gain="
                + String.format("%.1f", Arrays.copyOf(new Object[]{Double.valueOf(boostDb)}, 1));
        if (Log.isLoggable("LegatoZap", 3)) {
            Log.d("LegatoZap", jp0.p("surface ", lvl, " t=", SystemClock.elapsedRealtime()));
        }
    }

    // the audio offset is clamped to +-500 ms and stored in microseconds
    public final void setSoundSync(double ms) {
        LegatoAudioSink sink = audioStats;
        if (sink != null) {
            sink.syncOffsetUs = (long) (w35.f(ms, -500.0, 500.0) * 1000.0);
        }
        String lvl = "sound sync=" + (long) ms + "ms";
        if (Log.isLoggable("LegatoZap", 3)) {
            Log.d("LegatoZap", jp0.p("surface ", lvl, " t=", SystemClock.elapsedRealtime()));
        }
    }

    public final void updateScreenOn(long now) {
        Request request = this.currentRequest;
        Long callId = liveCallId;
        Long capacity = null;
        LiveWindow window;
        // The ring window is only looked up for a paused live call, which is the only case that
        // uses it.
        if (request != null && callId != null && pausedAtMs > 0L) {
            window = recorder.window(callId);
        } else {
            window = null;
        }
        boolean keepOn = false;
        boolean open = request != null;
        boolean live = request != null && request.liveStream;
        boolean playing = this.player.t();
        boolean paused = request != null && pausedAtMs > 0L;
        long pausedAt = pausedAtMs;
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
            if (!playing) {
                if (paused) {
                    if (!live) {
                        // 1800000 ms is 30 minutes from the first pause.
                        if (pausedFor < 1800000L) {
                            keepOn = true;
                        }
                    } else if (filled != null) {
                        long filledValue = filled;
                        if (capacity != null) {
                            long capacityValue = capacity;
                            // For example, with a capacity of 100,000,000 bytes the screen stays
                            // on while less than 98,000,000 bytes are filled. A capacity of 0
                            // never keeps it on.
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
        // The listener and the log fire only on a change, not on every call.
        if (keepOn != keepScreenOn) {
            keepScreenOn = keepOn;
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
                Log.d("LegatoZap", jp0.p("surface ", line, " t=", SystemClock.elapsedRealtime()));
            }
            ScreenOnListener listener = this.keepScreenOnListener;
            if (listener != null) {
                listener.invoke(keepOn);
            }
        }
    }
}
