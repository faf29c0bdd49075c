/*
 * Records a live transport stream from a chain of upstream connections into a memory ring, with an
 * optional disk ring, and runs the reconnect logic for it. All mutable state sits behind one
 * ReentrantLock: data, HTTP status, read errors and ticks become ChannelEvents that processEvent
 * folds into the RingState one at a time, turning them into reopen, cancel, timer and report
 * actions. Reopen actions start a daemon thread per upstream, and those threads feed bytes back
 * through appendData with their ChannelTicket. Report callbacks are gathered in a CallbackHolder
 * and run only after the lock is released, and a single-thread scheduler handles timers, disk ring
 * deletion and a once-a-second ring task.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;

import okhttp3.Call;

/**
 * One instance serves one live channel at a time; callers outside must take the lock or go through
 * the public methods, which take it themselves.
 */
public final class LiveRecorder {
    /**
     * Delays between refused (403/429) retries, in milliseconds: 1000, then 2000, then 14 times
     * 4000, so 16 entries in all; the sixteenth refusal in a row ends the retries.
     */
    public static final List RETRY_DELAYS;

    /**
     * The channel currently being recorded, or null; it is replaced and cleared only under the
     * lock.
     */
    public LiveChannel channel;

    /**
     * Directory that holds the segment files; any ".ts" file in it is deleted at construction.
     */
    public final File cacheDir;

    /**
     * Time source in milliseconds since boot, so timings are not moved by wall clock changes.
     */
    public final Function0 clock;

    public final CallTracker config;

    /**
     * Same list as RETRY_DELAYS; it is copied back into the stream config when the first payload
     * arrives, which starts the retry schedule over.
     */
    public final List delays;

    /**
     * Bitrate in kbit/s used for ring sizing when the channel has not measured its own.
     */
    public Double defaultBitrate;

    /**
     * Guards channel, ring, state and stats; stateChanged must be signalled while it is held.
     */
    public final ReentrantLock lock;

    public final boolean allowLowLatency;

    public final boolean allowSilenceWatch;

    /**
     * Pending timer for the next silence check or retry; the earlier one is cancelled each time a
     * new timer is scheduled.
     */
    public ScheduledFuture reopenTask;

    /**
     * Once true, reopen actions do not start threads and no new timer is scheduled.
     */
    public volatile boolean closed;

    /**
     * Disk rings waiting to be closed and deleted on the scheduler thread, or inline if the
     * scheduler refuses work.
     */
    public final ConcurrentLinkedQueue diskRingQueue;

    /**
     * Signalled when data arrives or a channel closes, so waiters can check the buffer again.
     */
    public final Condition stateChanged;

    public long lastChannelId;

    public final StreamConfig policy;

    /**
     * Treated as a number of seconds: computeRingSize adds 2 s of margin to it, and the resize log
     * prints it as seconds back.
     */
    public double playbackRate;

    /**
     * primary holds the StreamConfig (retry delays, silence watch, join delay, live limit),
     * secondary the StreamState of the current upstream, tertiary the StreamTracker counters.
     */
    public final RingState state;

    /**
     * Tickets of started upstreams keyed by upstream id, so a cancel action can find and stop its
     * connection.
     */
    public final HashMap workers;

    /**
     * Shared memory ring; resizeRing swaps it together with the channel's transport when they are
     * the same object.
     */
    public RingBuffer ring;

    public final boolean ringEnabled;

    /**
     * Single thread, so timers, ring deletions and the ring task never run at the same time as
     * each other.
     */
    public final ScheduledExecutorService scheduler;

    /**
     * Starts at profile "standard", mode "auto" and no option.
     */
    public StreamSpec streamSpec;

    public final StatsHolder stats;

    public final SourceFactory source;

    public volatile int reconnectLimit;

    /**
     * Raised on every scheduled timer and handed to that timer's runnable, so each timer carries
     * its own sequence number.
     */
    public long upstreamSeq;

    static {
        // The first two retries wait less before the delay settles at four seconds.
        List firstDelays = CollectionsKt.listOf(new Long[]{1000L, 2000L});
        ArrayList laterDelays = new ArrayList<>(14);
        for (int i = 0; i < 14; i++) {
            laterDelays.add(Long.valueOf(4000L));
        }
        RETRY_DELAYS = CollectionsKt.plus(firstDelays, laterDelays);
    }

    public LiveRecorder(CallTracker config, File cacheDir, SourceFactory source, boolean allowLowLatency, boolean allowSilenceWatch) {
        Function0 clockSource = () -> SystemClock.elapsedRealtime();
        StreamConfig streamConfig = new StreamConfig(null, 0, null, 255);
        // Both getClass calls are plain null checks that throw at once if the value is null.
        RETRY_DELAYS.getClass();
        int index = 0;
        this.config = config;
        this.cacheDir = cacheDir;
        this.source = source;
        this.clock = clockSource;
        this.policy = streamConfig;
        this.delays = RETRY_DELAYS;
        this.ringEnabled = true;
        this.allowLowLatency = allowLowLatency;
        this.allowSilenceWatch = allowSilenceWatch;
        this.lock = new ReentrantLock();
        this.stateChanged = lock.newCondition();
        this.state = new RingState(policy);
        this.workers = new HashMap<>();
        // One scheduler thread made by LiveThreadFactory; every timer, deletion and ring task runs
        // on it.
        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor(new LiveThreadFactory(6));
        service.getClass();
        this.scheduler = service;
        this.diskRingQueue = new ConcurrentLinkedQueue<>();
        this.streamSpec = new StreamSpec("standard", "auto", null);
        this.reconnectLimit = 1;
        StatsHolder stats = new StatsHolder();
        // -1 marks that no outage has been measured yet; processEvent sets it after the first
        // recovery.
        stats.lastOutageMs = -1L;
        this.stats = stats;
        // Leftover segment files from an earlier run are removed.
        File[] files = cacheDir.listFiles();
        // listFiles returns null when the directory is missing or cannot be read, and cleanup is
        // then skipped.
        if (files != null) {
            int length = files.length;
            for (; index < length; index++) {
                File file = files[index];
                if (!Objects.equals(file, null)) {
                    String name = file.getName();
                    name.getClass();
                    if (name.endsWith(".ts")) {
                        file.delete();
                    }
                }
            }
        }
        // Starts the ring task one second after construction and then one second after each run
        // ends, for the life of the scheduler.
        scheduler.scheduleWithFixedDelay(new LiveRingTask(this, 1), 1L, 1L, TimeUnit.SECONDS);
    }

    /**
     * Switches disk recording on and off as playback falls behind live or catches up, but only for
     * the "whileBehind" disk mode; other modes return with nothing changed.
     */
    public final void updateLiveMode(boolean behind) {
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            LiveChannel channel = this.channel;
            if (channel == null) {
                return;
            }
            long channelId = channel.channelId;
            PlaybackBuffer ring = channel.buffer;
            if (!channel.profile.diskMode.equals("whileBehind")) {
                return;
            }
            // Going behind marks the current head as the pause point, which sends writes to disk;
            // this needs disk capacity above zero and no pause already set, so repeated calls keep
            // the first mark.
            if (behind) {
                if (ring.pausedAt == null) {
                    Log.i("LegatoLive", "live channel " + channelId + ": behind live, the ring writes to disk from now");
                }
                if (ring.config.diskBytes > 0L && ring.pausedAt == null) {
                    ring.pausedAt = ring.now;
                }
            } else if (ring.pausedAt != null) {
                ring.pausedAt = null;
                ring.trim();
                DiskRing removed = channel.diskRing;
                if (removed != null) {
                    scheduleRingDeletion(removed);
                }
                channel.diskRing = null;
                Log.i("LegatoLive", "live channel " + channelId + ": back at live, the disk ring deleted");
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Feeds bytes read by an upstream thread into the channel and the reconnect state. It returns
     * false only when the ticket is stale: not the active upstream, or cancelled, which tells the
     * thread to stop. A ticket for a channel that has since stopped or been replaced still returns
     * true and only counts as a packet event with no written or payload size.
     */
    public final boolean appendData(ChannelTicket myTicket, byte[] data, int len) {
        // Report callbacks produced while the lock is held are collected here and run after it is
        // released.
        CallbackHolder callbacks = new CallbackHolder();
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            Long activeId = ((StreamState) this.state.secondary).upstreamId;
            long ticketId = myTicket.upstreamId;
            if (activeId == null || activeId.longValue() != ticketId || myTicket.cancelled) {
                return false;
            }
            long now = ((Number) clock.invoke()).longValue();
            LiveChannel channel = this.channel;
            Long written;
            Long payloadDelta;
            if (channel == myTicket.channel && !channel.stopped) {
                long payloadBefore = channel.packetState.payloadBytes;
                // The payload counter is read before and after onData, so the delta is the payload
                // parsed out of this chunk alone; the count returned by onData is what went into
                // the ring.
                written = (long) channel.onData(len, now, data);
                long delta = channel.packetState.payloadBytes - payloadBefore;
                payloadDelta = delta;
                boolean firstPayload = delta > 0L && !channel.receivedPayload;
                if (delta > 0L) {
                    channel.receivedPayload = true;
                    DelayPlanner clockTracker = channel.delayPlanner;
                    ArrayDeque stalls = clockTracker.samples;
                    Long lastDataMs = clockTracker.lastDataMs;
                    if (lastDataMs != null) {
                        // A pause of 250 ms or more between payload chunks is kept as a stall
                        // sample of arrival time and gap; for example, data at 10 000 ms after
                        // data at 9 600 ms adds the sample 10 000 and 400.
                        long gap = now - lastDataMs;
                        if (gap >= 250L) {
                            stalls.addLast(new long[]{now, gap});
                        }
                    }
                    // Only stalls of the last five minutes are kept.
                    while (!stalls.isEmpty() && now - ((long[]) stalls.first())[0] > 300000L) {
                        stalls.removeFirst();
                    }
                    clockTracker.lastDataMs = now;
                }
                // On the first payload of this channel the retry delays in the config are reset to
                // the full list; with mask 251 only the delay list appears to be replaced.
                if (firstPayload) {
                    RingState helper = this.state;
                    helper.primary = StreamConfig.copy((StreamConfig) helper.primary, 0L, delays, null, 0, null, null, 251);
                }
                // The join delay is worked out again from the stall history on every chunk and
                // stored in the config.
                if (ringEnabled) {
                    RingState helper = this.state;
                    helper.primary = StreamConfig.copy((StreamConfig) helper.primary, channel.nextJoinDelay(now), null, null, 0, null, null, 254);
                }
                // Called while the lock is held, as Condition requires.
                this.stateChanged.signalAll();
            } else {
                written = null;
                payloadDelta = null;
            }
            // The packet event runs even for a replaced channel, so the active upstream still
            // counts as receiving.
            processEvent(new PacketEvent(now, myTicket.upstreamId, len, written, payloadDelta), callbacks);
        }
        finally {
            lock.unlock();
        }
        // Runs outside the lock, so callback code can call back into this recorder without
        // deadlock.
        callbacks.notifyCallbacks();
        return true;
    }

    /**
     * Queues a disk ring for closing and deletion on the scheduler thread, so the file work runs
     * outside the caller's lock. If the scheduler has been shut down, the caller's thread empties
     * the whole queue itself, including rings queued earlier; a failed close is ignored and the
     * file is deleted anyway.
     */
    public final void scheduleRingDeletion(DiskRing entry) {
        ConcurrentLinkedQueue queue = this.diskRingQueue;
        queue.add(entry);
        try {
            scheduler.execute(new LiveRingTask(this, 0));
        }
        catch (RejectedExecutionException e) {
            // The scheduler is gone: the queued rings are deleted right here.
            while (true) {
                DiskRing orphan = (DiskRing) queue.poll();
                if (orphan != null) {
                    try {
                        orphan.raf.close();
                    }
                    catch (IOException ignored) {
                    }
                    orphan.file.delete();
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Entry point for events from upstream threads and timers: the event is processed under the
     * lock and its callbacks run after unlock.
     */
    public final void dispatchEvent(ChannelEvent event) {
        CallbackHolder callbacks = new CallbackHolder();
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            processEvent(event, callbacks);
        }
        finally {
            lock.unlock();
        }
        callbacks.notifyCallbacks();
    }

    /**
     * Marks the channel stopped and hands its disk ring off for deletion. The caller must hold the
     * lock, because signalAll on a ReentrantLock condition throws IllegalMonitorStateException
     * otherwise. The channel's disk byte count is added to the recorder's running total.
     */
    public final void closeChannel(LiveChannel channel) {
        channel.stopped = true;
        channel.playhead = null;
        DiskRing entry = channel.diskRing;
        if (entry != null) {
            scheduleRingDeletion(entry);
        }
        channel.diskRing = null;
        stats.diskWritten = stats.diskWritten + channel.diskBytesWritten;
        stateChanged.signalAll();
    }

    /**
     * Resizes the channel's memory ring to fit the bitrate, copying the newest data into a new
     * ring at the same absolute positions. With allowShrink true the ring only grows, by any
     * amount; with it false the ring may grow or shrink, but only when the change is at least a
     * tenth of the old size. For example, going from 8 MiB to 7.5 MiB with allowShrink false
     * differs by 0.5 MiB, under 0.8 MiB, so nothing is done.
     */
    public final void resizeRing(LiveChannel channel, Double bitrate, boolean allowShrink) {
        StreamSpec spec = channel.settings;
        StreamProfile target = ProfileTable.select(spec.profile, spec.mode, spec.option, null, bitrate);

        int newSize = computeRingSize(channel.settings, target, bitrate);

        int oldSize = channel.transport.capacity;
        // Small shrinks (under a tenth) are not worth a copy.
        if (newSize != oldSize && (newSize >= oldSize || !allowShrink)
                && (allowShrink || !(Math.abs(newSize - oldSize) < oldSize * 0.1))) {
            long total = channel.buffer.now;
            Playhead playhead = channel.playhead;
            long behindBytes = total - (playhead != null ? playhead.position : total);
            // A shrink is also skipped when the playhead is more than half the new size behind the
            // head, so the data it still needs is not cut away.
            if (newSize >= oldSize || behindBytes <= newSize / 2) {
                long newCapacity = newSize;
                // Only data still in the window is copied, capped at the new capacity: with total
                // 50 MiB, window start 44 MiB and a 4 MiB ring, keep is 4 MiB, copied from 46 MiB
                // up to 50 MiB.
                long keep = Math.min(newCapacity, total - channel.buffer.getWindowStart());
                RingBuffer fresh;
                try {
                    fresh = new RingBuffer(newSize);
                } catch (Throwable e) {
                    Log.w("LegatoLive",
                            "live ring: no memory for a " + (newSize >> 20) + " MiB ring (" + e + "): kept as it is");
                    return;
                }
                // Copies in chunks of at most 64 KiB, and at least 1 byte, so the scratch array
                // stays small and is never zero-sized when keep is zero.
                int chunk = (int) Math.min(keep, 65536L);
                if (chunk < 1) {
                    chunk = 1;
                }
                byte[] scratch = new byte[chunk];
                int count;
                for (long cursor = total - keep; cursor < total; cursor += (long) count) {
                    count = (int) Math.min(chunk, total - cursor);
                    channel.transport.read(cursor, scratch, 0, count);
                    fresh.write(count, cursor, scratch);
                }
                RingBuffer old = channel.transport;
                channel.transport = fresh;
                // The shared ring reference follows the swap only if it pointed to this channel's
                // old transport.
                if (ring == old) {
                    ring = fresh;
                }
                // The old ring is closed only after both references point to the new one.
                old.close();
                PlaybackBuffer buffer = channel.buffer;
                // Memory bytes in the buffer config become the new capacity, but never under 188
                // bytes, one transport stream packet.
                buffer.config = BufferConfig.copy(buffer.config, Math.max(188L, newCapacity), 0L, 14);
                // The floor is raised so the buffer never claims data before the bytes that were
                // copied.
                buffer.floor = Math.max(buffer.floor, buffer.now - Math.min(Math.max(0L, keep), buffer.config.memoryBytes));
                buffer.trim();
                long channelId = channel.channelId;
                // 1.048576E06 is 1024 × 1024, so sizes are shown in MiB with one decimal.
                String oldMiB = String.format("%.1f", Arrays.copyOf(new Object[]{Double.valueOf(oldSize / 1.048576E06)}, 1));
                String newMiB = String.format("%.1f", Arrays.copyOf(new Object[]{Double.valueOf(newSize / 1.048576E06)}, 1));
                Long kbps = bitrate != null ? Long.valueOf((long) bitrate.doubleValue()) : null;
                String formatted = String.format("%.1f", Arrays.copyOf(new Object[]{Double.valueOf(this.playbackRate)}, 1));
                Log.i("LegatoLive", "live ring " + channelId + ": memory " + oldMiB + " \u2192 " + newMiB + " MiB (" + kbps
                        + " kbit/s, reopens " + formatted + " s back)");
            }
        }
    }

    /**
     * Low latency needs both the constructor flag and the spec's profile "low".
     */
    public final boolean isLowLatency(StreamSpec spec) {
        return allowLowLatency && Objects.equals(spec.profile, "low");
    }

    /**
     * Works out the ring size in bytes as the bitrate times the seconds held plus 2 s of margin,
     * never less than the profile's memory limit and never more than the spec profile's maxBytes,
     * with "standard" used for unknown profiles. Without a positive bitrate the memory limit is
     * returned as it is. Example: 5000 kbit/s with playbackRate 6 gives 8 s, 5000 × 8 × 1000 / 8 =
     * 5 000 000 bytes, which then goes through the limits.
     */
    public final int computeRingSize(StreamSpec spec, StreamProfile target, Double bitrate) {
        double fallback = target.memoryLimit;
        if (bitrate != null && bitrate > 0.0) {
            double seconds = playbackRate + 2.0;
            // kbit/s over the window, in bytes
            double bytes = bitrate * seconds * 1000.0 / 8.0;
            String key = spec.profile;
            Map profiles = ProfileTable.PROFILES;
            Profile profile = (Profile) profiles.get(key);
            return (int) Math.round(Math.min(
                    (profile == null ? (Profile) MapsKt.getValue(profiles, "standard") : profile).maxBytes,
                    Math.max(fallback, bytes)));
        }
        return (int) fallback;
    }

    /**
     * Stores the value and, for a running low latency channel, grows the ring to match at once.
     */
    public final void setPlaybackRate(double rate) {
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            double abs = Math.abs(rate);
            // NaN fails the comparison and infinity is above Double.MAX_VALUE, so both become 0;
            // negative values are clamped to 0.
            this.playbackRate = abs <= Double.MAX_VALUE ? Math.max(0.0, rate) : 0.0;
            LiveChannel channel = this.channel;
            if (channel == null) {
                return;
            }
            if (!channel.stopped && this.isLowLatency(channel.settings)) {
                Double bitrate = channel.bitrateKbps;
                // allowShrink true here means the ring grows when needed and never shrinks.
                this.resizeRing(channel, bitrate == null ? this.defaultBitrate : bitrate, true);
            }
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Tears down the current channel and the shared ring, then runs a StopEvent so the reconnect
     * state forgets the channel key and stops opening upstreams; with no channel it does nothing.
     */
    public final void stopChannel() {
        CallbackHolder callbacks = new CallbackHolder();
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            LiveChannel channel = this.channel;
            if (channel == null) {
                return;
            }
            closeChannel(channel);
            this.channel = null;
            RingBuffer ring = this.ring;
            if (ring != null) {
                ring.close();
            }
            this.ring = null;
            processEvent(new StopEvent(((Number) clock.invoke()).longValue()), callbacks);
        }
        finally {
            lock.unlock();
        }
        callbacks.notifyCallbacks();
    }

    /**
     * Reconnect state machine; the caller must hold the lock. Events are taken from a local queue,
     * so an action that ends an upstream can enqueue a follow-up EndEvent that is handled in the
     * same call. For each event the matching branch updates the stream state, and then the common
     * steps run: the silence check, opening the next upstream when its retry time is due, updating
     * the concurrency peak, and arming the earliest timer. Last, the collected actions are carried
     * out.
     */
    public final void processEvent(ChannelEvent event, CallbackHolder callbacks) {
        EventKind refused = EventKind.REFUSED;
        ArrayDeque queue = new ArrayDeque();
        queue.addLast(event);
        while (!queue.isEmpty()) {
            RingState helper = this.state;
            ChannelEvent current = (ChannelEvent) queue.removeFirst();
            StreamTracker counters = (StreamTracker) helper.tertiary;
            ArrayList elements = new ArrayList<>();
            StreamState stream = (StreamState) helper.secondary;
            if (current instanceof StartEvent) {
                String activeKey = stream.channelKey;
                StartEvent start = (StartEvent) current;
                // A start for the same key is ignored unless the stream was halted; otherwise
                // pending work is flushed and a fresh StreamState keeps the live ids and the id
                // counter.
                if (!Objects.equals(activeKey, start.channelKey) || stream.halted) {
                    helper.flushPending(elements);
                    List liveIds = stream.liveIds;
                    long nextId = stream.nextId;
                    String newKey = start.channelKey;
                    long time = start.timeMs;
                    helper.secondary = new StreamState(newKey, liveIds, time, time, time, nextId, 16625470);
                }
            } else if (current instanceof StopEvent) {
                helper.flushPending(elements);
                // Stop keeps the live ids and id counter but drops the channel key, so no new
                // upstream is opened.
                helper.secondary = new StreamState(null, stream.liveIds, null, 0L, 0L, stream.nextId, 16646079);
            } else if (current instanceof HttpErrorEvent) {
                HttpErrorEvent http = (HttpErrorEvent) current;
                long time = http.timeMs;
                long id = http.upstreamId;
                Long activeId = stream.upstreamId;
                // Status events from any upstream but the active one are ignored.
                if (activeId != null && id == activeId.longValue()) {
                    int status = http.status;
                    // 200 and 206 mark the stream connected; 403 and 429 follow the retry list;
                    // 5xx goes through the reconnect path; any other status fails the stream.
                    if (status != 200 && status != 206) {
                        if (status != 403 && status != 429) {
                            if (500 <= status && status < 600) {
                                helper.updateReconnect(time, "HTTP " + status, elements);
                            } else {
                                helper.failWith("HTTP " + status, elements);
                            }
                        } else {
                            // Throttled: retry after the next delay until the delays run out.
                            StreamState throttled = (StreamState) helper.secondary;
                            helper.finishStream(time, elements);
                            List retryDelays = ((StreamConfig) helper.primary).retryDelays;
                            if (throttled.delayIndex >= retryDelays.size()) {
                                helper.failWith("HTTP " + status + ": refused", elements);
                            } else {
                                // Example: a first refusal at time 10 000 with delayIndex 0
                                // retries at 11 000, and the next refusal waits 2000 ms; once
                                // delayIndex reaches 16 the stream fails instead.
                                long retryAt = ((Number) retryDelays.get(throttled.delayIndex)).longValue() + time;
                                throttled.retryAt = retryAt;
                                // Before any data has arrived, the deadline is pulled in by the
                                // same delay but never past the retry time.
                                if (!throttled.hadData) {
                                    long deadline = throttled.deadline;
                                    throttled.deadline = Math.min(retryAt, ((Number) retryDelays.get(throttled.delayIndex)).longValue() + deadline);
                                }
                                throttled.delayIndex++;
                                int attempt = ++throttled.attempt;
                                elements.add(new ReportAction(refused, attempt, "HTTP " + status));
                            }
                        }
                    } else {
                        stream.connected = true;
                    }
                }
            } else if (current instanceof PacketEvent) {
                PacketEvent packet = (PacketEvent) current;
                long id = packet.upstreamId;
                long time = packet.timeMs;
                long bytes = packet.bytes;
                Number parsed = packet.parsedBytes;
                Long payload;
                if (parsed != null) {
                    payload = Math.max(0L, parsed.longValue());
                } else {
                    payload = null;
                }
                Long activeId = stream.upstreamId;
                // A chunk on the active upstream that parsed to exactly zero payload bytes is not
                // counted as data; it only flags the stream as sending empty payload until real
                // data comes.
                if (activeId == null || id != activeId.longValue() || bytes <= 0L || payload == null || payload.longValue() != 0L) {
                    Long currentId = stream.upstreamId;
                    if (currentId != null && id == currentId.longValue() && bytes > 0L) {
                        // The first data after a retry or an outage reports RESTORED, stores the
                        // recovery time and resets every retry and error counter.
                        if (!stream.receiving) {
                            stream.receiving = true;
                            stream.hadData = true;
                            stream.firstDataAt = time;
                            Long lostAt = stream.lostAt;
                            if (stream.attempt > 0 || lostAt != null) {
                                if (lostAt != null) {
                                    counters.recoveryTimes.add(Long.valueOf(Math.max(0L, time - lostAt.longValue())));
                                }
                                elements.add(new ReportAction(EventKind.RESTORED, stream.attempt, null));
                            }
                            stream.attempt = 0;
                            stream.delayIndex = 0;
                            stream.silentCount = 0;
                            stream.errorCount = 0;
                            stream.lostAt = null;
                        }
                        stream.connected = true;
                        stream.lastDataMs = time;
                        stream.watchFrom = time;
                        Number writtenBytes = packet.writtenBytes;
                        // Received bytes are the bytes written, capped at the parsed payload when
                        // it is known; for a stopped channel both are null and the raw length
                        // counts.
                        if (writtenBytes != null) {
                            bytes = Math.max(0L, writtenBytes.longValue());
                        }
                        long received = stream.bytesReceived;
                        if (payload != null) {
                            bytes = Math.min(bytes, payload.longValue());
                        }
                        stream.bytesReceived = received + bytes;
                    }
                } else if (!stream.receiving) {
                    stream.emptyPayload = true;
                }
            } else if (current instanceof ReadErrorEvent) {
                ReadErrorEvent readError = (ReadErrorEvent) current;
                long id = readError.upstreamId;
                Long activeId = stream.upstreamId;
                if (activeId != null && id == activeId.longValue()) {
                    helper.updateReconnect(readError.timeMs, readError.cause.label, elements);
                }
            } else if (current instanceof EndEvent) {
                EndEvent end = (EndEvent) current;
                long id = end.upstreamId;
                Long activeId = stream.upstreamId;
                // An end for the active upstream clears it and goes through the reconnect path
                // with "ended".
                if (activeId != null && id == activeId.longValue()) {
                    stream.upstreamId = null;
                    stream.watchFrom = null;
                    helper.updateReconnect(end.timeMs, "ended", elements);
                }
                Iterable liveIds = stream.liveIds;
                ArrayList remaining = new ArrayList<>();
                // Every ended upstream leaves the live id list, active or not, which frees a slot
                // for reopening.
                for (Object element : liveIds) {
                    if (((Number) element).longValue() != id) {
                        remaining.add(element);
                    }
                }
                stream.liveIds = remaining;
            } else if (!(current instanceof TickEvent)) {
                throw new NoWhenBranchMatchedException();
            }
            long now = current.timeMs();
            boolean isTick = current instanceof TickEvent;
            StreamState second = (StreamState) helper.secondary;
            Long watchFrom = second.watchFrom;
            Long silentAt;
            if (second.upstreamId != null && watchFrom != null) {
                // The silence deadline is the last time data or an open was seen plus the
                // configured silence time.
                silentAt = watchFrom + ((StreamConfig) helper.primary).silenceMs;
            } else {
                silentAt = null;
            }
            String channelKey = second.channelKey;
            if (silentAt != null && now >= silentAt) {
                helper.updateReconnect(now, "silent", elements);
            }
            // Opens the next upstream once the retry time is reached.
            Long retryAt = second.retryAt;
            // A new upstream is opened only for a known, unhalted channel with none active, when
            // the retry time is due and no more than maxLive older upstreams are still alive.
            if (channelKey != null && !second.halted && second.upstreamId == null
                    && (second.liveIds.size() <= ((StreamConfig) helper.primary).maxLive && retryAt != null && now >= retryAt)) {
                long nextId = second.nextId;
                second.nextId = nextId + 1L;
                second.upstreamId = nextId;
                second.retryAt = null;
                second.connected = false;
                second.receiving = false;
                second.emptyPayload = false;
                second.firstDataAt = null;
                second.openedAt = now;
                second.bytesReceived = 0L;
                second.watchFrom = now;
                counters.opened++;
                elements.add(new ReopenAction(nextId, channelKey));
            }
            int maxConcurrent = counters.maxConcurrent;
            StreamState latest = (StreamState) helper.secondary;
            int active = latest.upstreamId != null ? 1 : 0;
            // Peak of live upstreams plus the active one, kept for the stats.
            counters.maxConcurrent = Math.max(maxConcurrent, latest.liveIds.size() + active);
            Long timerAt = second.timerAt;
            // A pending timer is forgotten once its time has passed or on a tick, so a new one can
            // be armed.
            if (timerAt != null && (now >= timerAt || isTick)) {
                second.timerAt = null;
            }
            // The earliest future deadline (silence watch or retry) gets a timer.
            Long upstreamId = second.upstreamId;
            Long retryCandidate = upstreamId == null && !second.halted && channelKey != null ? second.retryAt : null;
            Long watch = second.watchFrom;
            Long nextTimer = null;
            for (Long candidate : (List<Long>) Arrays.asList(new Long[]{upstreamId != null && watch != null
                    ? Long.valueOf(watch.longValue() + ((StreamConfig) helper.primary).silenceMs) : null, retryCandidate})) {
                if (candidate != null && candidate > now && (nextTimer == null || candidate < nextTimer)) {
                    nextTimer = candidate;
                }
            }
            Long pendingTimer = second.timerAt;
            // A timer is scheduled only when none is pending or the new deadline is earlier, so
            // later deadlines do not replace earlier ones.
            if (nextTimer != null && (pendingTimer == null || pendingTimer > nextTimer)) {
                second.timerAt = nextTimer;
                elements.add(new ScheduleAction(nextTimer.longValue()));
            }
            for (Action action : (ArrayList<Action>) elements) {
                if (action instanceof ReopenAction) {
                    LiveChannel channel = this.channel;
                    if (channel != null) {
                        String ownKey = String.valueOf(channel.channelId);
                        ReopenAction reopen = (ReopenAction) action;
                        // Only the current channel, and only while not closed, gets a new upstream
                        // thread; any other reopen is answered with an EndEvent below, so its id
                        // leaves the live list.
                        if (Objects.equals(ownKey, reopen.channelKey) && !this.closed) {
                            // The parser starts over for the new upstream.
                            PacketState packets = channel.packetState;
                            PacketCounter index = packets.counter;
                            packets.pending = PacketState.EMPTY;
                            packets.locked = false;
                            packets.assembler = null;
                            ArrayList pending = packets.pendingPackets;
                            pending.clear();
                            packets.wantedPids = null;
                            packets.joining = true;
                            // The new upstream's clock is checked against the end of this
                            // history for a replay.
                            PtsHistory history = packets.ptsHistory;
                            packets.previousHistory = history;
                            // lastPts is non-null only when an earlier upstream left a PTS
                            // history, which is how a reconnect is told apart from the first open.
                            packets.lastPts = history != null ? Long.valueOf(history.latest) : null;
                            packets.replayMatched = false;
                            packets.replayStart = null;
                            packets.replayFlag = false;
                            packets.gapStart = null;
                            packets.gapCount = 0;
                            packets.lastGap = null;
                            if (packets.joining) {
                                ((ArrayList) index.droppedHistory).add(Integer.valueOf(0));
                            }
                            channel.delayPlanner.lastDataMs = null;
                            // A reconnect, not the first upstream, gets its join logged.
                            if (packets.lastPts != null) {
                                channel.reconnectFirstByte = Long.MIN_VALUE;
                            }
                            ChannelTicket ticket = new ChannelTicket(reopen.upstreamId, channel);
                            this.workers.put(reopen.upstreamId, ticket);
                            // A daemon thread per upstream, named after its id, so it does not
                            // keep the process alive.
                            Thread thread = new Thread(new ChannelRunnable(this, 8, ticket), "LegatoLiveUp-" + reopen.upstreamId);
                            thread.setDaemon(true);
                            thread.start();
                            continue;
                        }
                    }
                    queue.addLast(new EndEvent(((Number) this.clock.invoke()).longValue(), ((ReopenAction) action).upstreamId));
                } else if (action instanceof CancelAction) {
                    // A ticket that is cancelled makes appendData return false; cancelling the
                    // OkHttp call also ends a blocked read.
                    ChannelTicket ticket = (ChannelTicket) this.workers.get(((CancelAction) action).upstreamId);
                    if (ticket != null) {
                        ticket.cancelled = true;
                        Call connection = ticket.connection;
                        if (connection != null) {
                            connection.cancel();
                        }
                    }
                } else if (action instanceof ScheduleAction) {
                    // Only one timer is kept: the previous one is cancelled without interrupting
                    // it before the new one is scheduled.
                    long seq = this.upstreamSeq += 1L;
                    Future previous = this.reopenTask;
                    if (previous != null) {
                        previous.cancel(false);
                    }
                    if (!this.closed) {
                        // A deadline already passed runs at once with a zero delay.
                        long delay = Math.max(0L, ((ScheduleAction) action).atMs - ((Number) this.clock.invoke()).longValue());
                        this.reopenTask = this.scheduler.schedule(new TimerRunnable(1, seq, this), delay, TimeUnit.MILLISECONDS);
                    }
                } else {
                    if (!(action instanceof ReportAction)) {
                        throw new NoWhenBranchMatchedException();
                    }
                    ReportAction report = (ReportAction) action;
                    // The kind with ordinal 0 is counted as a reconnect and the one with ordinal 1
                    // as a refusal; other kinds are not counted.
                    int ordinal = report.kind.ordinal();
                    if (ordinal != 0) {
                        if (ordinal == 1) {
                            this.stats.refused++;
                        }
                    } else {
                        this.stats.reconnects++;
                    }
                    LiveChannel channel = this.channel;
                    if (channel != null) {
                        long channelId = channel.channelId;
                        EventKind kind = report.kind;
                        EventKind reconnecting = EventKind.RECONNECTING;
                        // A reconnect for silence records its time in the channel's delay planner.
                        if (kind == reconnecting && Objects.equals(report.detail, "silent")) {
                            channel.delayPlanner.reconnectAt = ((Number) this.clock.invoke()).longValue();
                        }
                        long sinceData = ((Number) this.clock.invoke()).longValue() - ((StreamState) this.state.secondary).lastDataMs;
                        String label = report.kind.label;
                        int attempt = report.attempt;
                        String detail = report.detail;
                        String detailText = detail != null ? " (" + detail + ")" : "";
                        EventKind reportedKind = report.kind;
                        String silenceText;
                        if (reportedKind != reconnecting && reportedKind != refused) {
                            silenceText = "";
                        } else {
                            long silenceMs = ((StreamConfig) this.state.primary).silenceMs;
                            silenceText = new StringBuilder(", ").append(sinceData).append(" ms since its last bytes (silence watch ").append(silenceMs).append(" ms)")
                                    .toString();
                        }
                        Log.i("LegatoLive", "live upstream " + label + " #" + attempt + detailText + silenceText);
                        // The callback only carries the channel id and report; it runs after the
                        // lock is released.
                        callbacks.callbacks.add(new ReportRunnable(this, channelId, report));
                    }
                }
            }
        }
        // Stats are copied from the tracker after every call; the last recovery time is read only
        // when the recovery count has changed, so an empty list is never read.
        this.stats.opens = ((StreamTracker) this.state.tertiary).opened;
        if (((StreamTracker) this.state.tertiary).recoveryTimes.size() != this.stats.outages) {
            this.stats.outages = ((StreamTracker) this.state.tertiary).recoveryTimes.size();
            this.stats.lastOutageMs = ((Number) CollectionsKt.last(((StreamTracker) this.state.tertiary).recoveryTimes)).longValue();
        }
    }

    /**
     * Returns a snapshot of the channel with this id, or null when no channel is active or another
     * one is. Values are read under the lock, and the disk file length is read afterwards, so the
     * file system call never runs while the lock is held. The first snapshot gives 0 disk bytes
     * and is rebuilt with the real length when a disk ring exists.
     */
    public final RecorderSnapshot getSnapshot(long channelId) {
        ReentrantLock lock = this.lock;
        lock.lock();
        double backSecs;
        double memoryBackSecs;
        boolean lagging;
        Double behindSeconds;
        long heldBytes;
        File cachePath;
        long diskCapacity;
        Double ptsSeconds;
        boolean streamOpened;
        Double bitrate;
        long behindBytes;
        String diskMode;
        long maxBehindBytes;
        long memoryCapacity;
        RecorderSnapshot snapshot;
        try {
            LiveChannel channel = this.channel;
            if (channel == null) {
                return null;
            }
            if (channel.channelId != channelId) {
                channel = null;
            }
            if (channel == null) {
                return null;
            }
            DiskRing entry = channel.diskRing;
            cachePath = entry != null ? entry.file : null;
            WindowState view = channel.buffer.getState();
            backSecs = view.secondsBack;
            memoryBackSecs = view.memorySeconds;
            lagging = view.lagging;
            Playhead playhead = channel.playhead;
            if (playhead != null) {
                behindSeconds = channel.secondsBehind(playhead.position);
            } else {
                behindSeconds = null;
            }
            // Bytes held are the span from the window start to its end.
            heldBytes = view.endBytes - view.startBytes;
            memoryCapacity = channel.transport.capacity;
            PlaybackBuffer buffer = channel.buffer;
            diskCapacity = buffer.config.diskBytes;
            bitrate = channel.bitrateKbps;
            Number latestPts = buffer.latestPts;
            if (latestPts != null) {
                // 90 kHz MPEG clock
                ptsSeconds = latestPts.longValue() / 90000.0;
            } else {
                ptsSeconds = null;
            }
            diskMode = channel.profile.diskMode;
            StreamState stream = (StreamState) this.state.secondary;
            streamOpened = stream.connected && Objects.equals(stream.channelKey, String.valueOf(channelId));
            long head = channel.buffer.now;
            Playhead position = channel.playhead;
            long reached;
            if (position != null) {
                reached = position.position;
            } else {
                reached = head;
            }
            // Bytes behind are zero when there is no playhead, because the head is used as the
            // position.
            behindBytes = head - reached;
            // In "never" mode and not paused only the memory ring can hold the backlog; otherwise
            // the larger of disk and memory capacity is the limit.
            if (channel.buffer.pausedAt == null && channel.profile.diskMode.equals("never")) {
                maxBehindBytes = channel.transport.capacity;
            } else {
                maxBehindBytes = Math.max(channel.buffer.config.diskBytes, channel.transport.capacity);
            }
            snapshot = new RecorderSnapshot(backSecs, memoryBackSecs, lagging, behindSeconds, heldBytes, memoryCapacity, diskCapacity, 0L,
                    bitrate, ptsSeconds, diskMode, streamOpened, behindBytes, maxBehindBytes);
        } finally {
            lock.unlock();
        }
        if (cachePath != null) {
            long diskBytes = cachePath.length();
            snapshot = new RecorderSnapshot(backSecs, memoryBackSecs, lagging, behindSeconds, heldBytes, memoryCapacity, diskCapacity, diskBytes,
                    bitrate, ptsSeconds, diskMode, streamOpened, behindBytes, maxBehindBytes);
        }
        return snapshot;
    }
}
