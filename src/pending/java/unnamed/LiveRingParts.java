package unnamed;

import androidx.media3.datasource.DataSource;
import androidx.media3.extractor.ExtractorsFactory;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/*
 * Placeholders for the live ring (LiveRecorder, LiveChannel, PlaybackBuffer, LiveRingTask and
 * what they need), which is not in the build yet: each has only the members that the built code
 * names, under the names it uses there, and does nothing. The ring's own files stay excluded; the
 * change that brings them in deletes this file and joins these names to theirs.
 */
final class LiveRingParts {
    static final Object NO_START = new Object();

    static Object onTimelineStart(long channelId, LiveStreamPlayer player) {
        throw new UnsupportedOperationException("the live ring is not in the build yet");
    }

    static DataSource.Factory ringDataSourceFactory(LiveRecorder ring) {
        throw new UnsupportedOperationException("the live ring is not in the build yet");
    }

    static ExtractorsFactory timelineExtractors(ExtractorsFactory extractors, LiveTimeline timeline) {
        throw new UnsupportedOperationException("the live ring is not in the build yet");
    }

    static ExtractorsFactory timestampJumpHook(ExtractorsFactory extractors, Function1 hook) {
        throw new UnsupportedOperationException("the live ring is not in the build yet");
    }

    static Object discard(LiveRecorder ring) {
        throw new UnsupportedOperationException("the live ring is not in the build yet");
    }

    static Object sessionHolder(LiveStreamPlayer player) {
        return player;
    }
}

final class LiveRecorder {
    final ReentrantLock lock = new ReentrantLock();
    final RingState state = new RingState();
    final StatsHolder stats = new StatsHolder();
    LiveChannel channel;
    long lastChannelId;
    File dir;
    File directory;
    LiveProfileResolver profile;
    Object fitHistory;
    MemoryRing memoryRing;
    Function0 clock;
    int reconnectLimit;
    boolean applyPolicy;
    ReconnectPolicy defaultPolicy;
    boolean released;
    final ExecutorService executor = new ScheduledThreadPoolExecutor(1);
    final Queue chunks = new ArrayDeque();

    LiveRecorder(CallTracker calls, File dir, Object source, boolean ringFit, boolean endBurst) {
        this.dir = dir;
        this.directory = dir;
    }

    void release() {
    }

    void stopWriting() {
    }

    void setThresholdSeconds(double seconds) {
    }

    void setPaused(boolean paused) {
    }

    void closeChannel(LiveChannel channel) {
    }

    boolean fits(LiveProfileResolver profile) {
        return false;
    }

    int fitMemory(LiveProfileResolver profile, RingPlan plan, Object fitHistory) {
        return 0;
    }

    void record(ChannelEvent event, DeferredWork deferred) {
    }

    LiveWindow window(long id) {
        return null;
    }
}

final class RingState {
    Object policy;
    Object sockets;
    Object peak;
}

final class SocketPool {
    Object active;
    List idle = new ArrayList();
}

final class PeakCounter {
    int value;
}

final class StatsHolder {
    int opens;
    int refused;
    int reconnects;
    int outages;
    Long lastOutageMs;
    int sessions;
    long diskWritten;
}

final class LiveChannel {
    long id;
    String url;
    ReadCursor cursor;
    boolean responded;
    long writtenBytes;

    LiveChannel(long id, String url, String userAgent, String headersKey, LiveProfileResolver profile, RingPlan plan,
            MemoryRing memory, File file, long now, Object onDiscard) {
    }
}

final class ReadCursor {
    Object anchor;
    Buffer buffer;
    long offset;

    static final class Buffer {
        long limit;
    }
}

final class MemoryRing {
    final int capacity;

    MemoryRing(int capacity) {
        this.capacity = capacity;
    }

    void release() {
    }
}

final class RingPlan {
    double memoryBytes;
    double diskBytes;
    String diskMode;
}

final class RingPlanner {
    static RingPlan plan(String profile, String rewind, Double capMb, Double freeBytes, Object fitHistory) {
        throw new UnsupportedOperationException("the live ring is not in the build yet");
    }
}

final class LiveProfileResolver {
    String profile;
    String rewind;
    Double capMb;

    LiveProfileResolver(String profile, String rewind, Double capMb) {
    }
}

final class ReconnectPolicy {
    static final BackoffClock DEFAULT_CLOCK = new BackoffClock();
    List delays;
    long initialDelayMs;
    BackoffSchedule schedule;
    int retries;
    BackoffClock clock;
    Object onRetry;

    ReconnectPolicy(BackoffSchedule schedule, int retries, BackoffClock clock, int mask) {
    }

    static ReconnectPolicy copy(ReconnectPolicy policy, long initialDelayMs, List delays, BackoffSchedule schedule,
            int retries, BackoffClock clock, Object onRetry, int mask) {
        return policy;
    }
}

final class BackoffSchedule {
    BackoffSchedule(List delays) {
    }
}

final class BackoffClock {
}

final class ChannelEvent {
    ChannelEvent(long time, String id) {
    }
}

final class DeferredWork {
    void flush() {
    }
}

final class DiskSpace {
    static Long freeBytes(File dir) {
        return null;
    }
}

final class LiveWindow {
    long heldBytes;
    double backSecs;
    Double lagSecs;
    Object memoryBackSecs;
    Object onDisk;
    Object liveSecs;
    Object memoryBytes;
    Object diskBytes;
    Object diskFileBytes;
    Object bitrateKbps;
    Object diskWrite;
    Long filled;
    Long capacity;
}

final class LiveTimeline {
    long startUs;
    Object onStart;
}

final class ClockAnchor {
    long startUs;

    ClockAnchor(int kind) {
    }
}

final class RecordedChunk {
    Closeable output;
    File file;
}
