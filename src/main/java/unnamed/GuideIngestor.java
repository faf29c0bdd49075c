package unnamed;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function1;

public final class GuideIngestor {

    public final IngestSettings settings;

    public final GuideStore store;

    public final BucketStore cache;

    public final SpoolWriter spool;

    public final LogSink eventSink;

    public final Function1 logger;

    public final ThunkSupplier isCancelled;

    public final ThunkSupplier clock;

    public final ThunkSupplier epochClock;

    public final FrameStats stats;

    public double lastReportMs;

    public GuideIngestor(
            IngestSettings settings,
            GuideStore store,
            BucketStore cache,
            SpoolWriter spool,
            LogSink eventSink,
            LogSink logger,
            CancelSignal isCancelled
    ) {
        this.settings = settings;
        this.store = store;
        this.cache = cache;
        this.spool = spool;
        this.eventSink = eventSink;
        this.logger = logger;
        this.isCancelled = isCancelled;
        this.clock = new TaggedSupplier(12);
        this.epochClock = new TaggedSupplier(13);
        this.stats = new FrameStats();
        // Negative infinity lets the first unforced report pass the interval check.
        this.lastReportMs = Double.NEGATIVE_INFINITY;
    }

    /**
     * Finishes a cancelled import. Failures from shutdown steps are swallowed so the stats are
     * always returned. The final report is forced and keeps its message and timestamp.
     */
    public static final FrameStats finishCancelled(GuideIngestor ingestor, MutableFlag snapshotted,
            MutableFlag cleared, MutableFlag stale, double startMs, BatchDispatcher batchRunner,
            MutableFlag replaced) {
        try {
            batchRunner.b();
        } catch (Throwable t) {
        }
        if (!snapshotted.a) {
            captureState(cleared, replaced, stale, ingestor);
        }
        FrameStats stats = ingestor.stats;
        // True only when cleared was set, snapshotted never was, and stale was captured.
        stats.s = cleared.a && !snapshotted.a && stale.a;
        try {
            ingestor.spool.g(false);
        } catch (Throwable t) {
        }
        try {
            ingestor.cache.b();
        } catch (Throwable t) {
        }
        stats.r = true;
        stats.q = "Guide ingest cancelled";
        reportProgress(ingestor, "failed", stats.d, null, (Long) ingestor.epochClock.invoke(), stats.q, false, 76);
        stats.p = ((Number) ingestor.clock.invoke()).doubleValue() - startMs;
        return stats;
    }

    /**
     * Adds the batch's size to stats.d and then empties the list, so the caller can keep refilling
     * the same list.
     */
    public static final void flushBatch(GuideIngestor ingestor, ArrayList batch) {
        ingestor.settings.h.invoke();
        ThunkSupplier clock = ingestor.clock;
        double start = ((Number) clock.invoke()).doubleValue();
        ingestor.store.q(batch);
        FrameStats stats = ingestor.stats;
        double applyTime = stats.x;
        stats.x = ((Number) clock.invoke()).doubleValue() - start + applyTime;
        int written = stats.d;
        stats.d = batch.size() + written;
        batch.clear();
        reportProgress(ingestor, "guide", stats.d, stats.c, null, null, false, 112);
    }

    /**
     * Does its work at most once: replaced guards it and is only set once cleared is true.
     */
    public static final void captureState(MutableFlag cleared, MutableFlag replaced, MutableFlag stale,
            GuideIngestor ingestor) {
        if (cleared.a && !replaced.a) {
            replaced.a = true;
            stale.a = ingestor.settings.i.a();
        }
    }

    /**
     * The finally block adds the elapsed time to stats.y even when the store call throws.
     */
    public static final void timedCall(GuideIngestor ingestor, TaggedHandler handler, Long from, Long to,
            boolean markStale) {
        ThunkSupplier clock = ingestor.clock;
        FrameStats stats = ingestor.stats;
        double start = ((Number) clock.invoke()).doubleValue();
        try {
            ingestor.store.c(from, to, markStale, handler);
        } finally {
            double seekTime = stats.y;
            stats.y = ((Number) clock.invoke()).doubleValue() - start + seekTime;
        }
    }

    /**
     * Mask bit 0x20 drops the message and bit 0x40 reports flag as false. So 64 sends the message
     * with flag false, and 32 sends no message with flag true. The report itself is always forced.
     */
    public static FrameStats finishWith(GuideIngestor ingestor, double startMs, String phase, int count,
            Integer total, String message, int mask) {
        String shownMessage = (mask & 0x20) != 0 ? null : message;
        boolean flag = (mask & 0x40) == 0;
        reportProgress(ingestor, phase, count, total, (Long) ingestor.epochClock.invoke(), shownMessage, flag, 8);
        FrameStats stats = ingestor.stats;
        stats.p = ((Number) ingestor.clock.invoke()).doubleValue() - startMs;
        return stats;
    }

    /**
     * Swaps in a fresh list before queuing, so the parser keeps filling the new one while the job
     * owns the old. Any failure already held by the dispatcher is rethrown before more work is
     * queued.
     */
    public static final void drainPending(RegexWrapper pending, GuideIngestor ingestor, BatchDispatcher batchRunner) {
        if (((ArrayList) pending.pattern).isEmpty()) {
            return;
        }
        ArrayList batch = (ArrayList) pending.pattern;
        pending.pattern = new ArrayList();
        int size = batch.size();
        FrameStats stats = ingestor.stats;
        if (size > stats.l) {
            stats.l = batch.size();
        }
        Throwable failure = batchRunner.d;
        if (failure != null) {
            throw sneakyThrow(failure);
        }
        batchRunner.a(1);
        batchRunner.e.execute(new BatchJob(batchRunner, 1, batch));
    }

    /**
     * Mask bits: 4 drops total, 8 forces the report, 0x10 drops timestamp, 0x20 drops message,
     * 0x40 sets flag false. For example, 124 = 4+8+0x10+0x20+0x40 forces a report with all
     * optional parts dropped.
     */
    public static void reportProgress(GuideIngestor ingestor, String phase, int count, Integer total, Long timestamp,
            String message, boolean flag, int mask) {
        if ((mask & 4) != 0) {
            total = null;
        }
        boolean force = (mask & 8) != 0;
        if ((mask & 0x10) != 0) {
            timestamp = null;
        }
        if ((mask & 0x20) != 0) {
            message = null;
        }
        boolean shownFlag = (mask & 0x40) != 0 ? false : flag;
        // Locks the ingestor so the throttle check and the update of lastReportMs happen together.
        synchronized (ingestor) {
            double now = ((Number) ingestor.clock.invoke()).doubleValue();
            // Reports closer together than the settings' interval are dropped unless forced.
            if (force || !(now - ingestor.lastReportMs < ingestor.settings.d)) {
                ingestor.lastReportMs = now;
                ingestor.eventSink.invoke(new ProgressEvent(phase, count, total, timestamp, message, shownFlag));
            }
        }
    }

    /**
     * Throws XmltvException, which ingest treats as cancellation rather than failure.
     */
    public final void throwIfCancelled() {
        if ((Boolean) this.isCancelled.invoke()) throw sneakyThrow(new XmltvException());
    }

    /**
     * Runs one full guide import and always returns this ingestor's stats. Cancellation, whether
     * seen as XmltvException or through isCancelled, ends in finishCancelled. Other failures are
     * recorded and reported as "failed" only after the remaining write and cleanup steps have run.
     */
    public final FrameStats ingest(ThunkTask task) {
        IngestSettings config = this.settings;
        long now = config.a;
        ThunkSupplier clock = this.clock;
        double startMs = ((Number) clock.invoke()).doubleValue();
        TimeWindow window = config.b;
        // Clamped to at least 1, so a zero or negative setting still gives non-empty batches and
        // the size check below can fire.
        int maxBatch = Math.max(1, config.c);
        long fromA = now - window.c;
        long toA = now + window.d;
        long fromB = now - window.a;
        long toB = now + window.b;
        Map keepNow = new LinkedHashMap();
        RegexWrapper pending = new RegexWrapper(false);
        pending.pattern = new ArrayList();
        double lastFlushMs = ((Number) clock.invoke()).doubleValue();
        ThunkSupplier isCancelled = this.isCancelled;
        BatchDispatcher batchRunner = new BatchDispatcher(isCancelled, config.g,
                new TaggedCallback(5, this));
        ParserContext builder = new ParserContext(fromA, toA, this, keepNow, fromB,
                toB, pending);
        XmltvParser parser = new XmltvParser();
        parser.c = builder;
        parser.d = new ParseStats();
        parser.e = "";
        parser.f = new LinkedHashMap();
        parser.g = new ParserBuffer(3);
        parser.h = new ParserBuffer(3);
        reportProgress(this, "guide", 0, null, null, null, false, 124);
        MutableFlag cleared = new MutableFlag();
        MutableFlag snapshotted = new MutableFlag();
        MutableFlag replaced = new MutableFlag();
        MutableFlag stale = new MutableFlag();
        TaggedHandler prune = new TaggedHandler(15, this);
        Throwable fatal = null;
        boolean cancelled = false;
        try {
            this.store.m(new StoreTask(this.store, 1));
            Number claimed = (Number) this.store.m(new StoreTask(this.store, 0));
            this.store.e = claimed.longValue();
            config.i.k(new ProgressListener(0, now, this));
            cleared.a = true;
            Closeable closeable = (Closeable) task.invoke();
            try {
                GuideTextReader reader = (GuideTextReader) closeable;
                ChunkReader buffer = new ChunkReader(reader,
                        isCancelled, config.g, config.h);
                try {
                    while (true) {
                        throwIfCancelled();
                        config.h.invoke();
                        double readStart = ((Number) clock.invoke()).doubleValue();
                        String text = buffer.a();
                        double readTime = this.stats.u;
                        this.stats.u = ((Number) clock.invoke()).doubleValue() - readStart + readTime;
                        if (text == null) {
                            break;
                        }
                        this.stats.m = reader.b.b;
                        config.i.n(isCancelled);
                        throwIfCancelled();
                        config.i.f(true);
                        double parseStart = ((Number) clock.invoke()).doubleValue();
                        parser.k(text);
                        double parseTime = this.stats.v;
                        this.stats.v = ((Number) clock.invoke()).doubleValue() - parseStart + parseTime;
                        // Hands off the pending list when it reaches maxBatch, or when it is
                        // non-empty and 300 ms have passed since the last hand-off. This keeps
                        // slow inputs from holding small batches back.
                        if (((ArrayList) pending.pattern).size() >= maxBatch
                                || (!((ArrayList) pending.pattern).isEmpty()
                                && ((Number) clock.invoke()).doubleValue() - lastFlushMs >= 300.0)) {
                            drainPending(pending, this, batchRunner);
                            lastFlushMs = ((Number) clock.invoke()).doubleValue();
                        }
                        config.i.f(false);
                    }
                } finally {
                    // Runs both when the text ends and when reading or parsing fails.
                    config.i.f(false);
                    // Runs both on normal end and on failure, so the buffer is closed and the byte
                    // count is final either way.
                    buffer.c = true;
                    buffer.b.clear();
                    this.stats.m = reader.b.b;
                }
            } catch (Throwable readFailure) {
                // The failure is rethrown so the outer handler can classify it. closeable.close()
                // below runs only when reading finished normally.
                v86.k(closeable, readFailure);
                throw readFailure;
            }
            closeable.close();
            throwIfCancelled();
            parser.g();
        } catch (Throwable parseFailure) {
            // XmltvException comes from throwIfCancelled, so it means cancellation. Any other
            // failure is kept as fatal, but still counts as cancelled if the signal was raised
            // meanwhile.
            if (parseFailure instanceof XmltvException) {
                cancelled = true;
            } else {
                fatal = parseFailure;
                cancelled = ((Boolean) this.isCancelled.invoke()).booleanValue();
            }
        }
        ParseStats countsRef = (ParseStats) parser.d;
        this.stats.b = countsRef.a;
        this.stats.c = countsRef.b;
        this.stats.f = countsRef.c;
        this.stats.g = countsRef.d;
        this.stats.h = countsRef.e;
        this.stats.k = countsRef.f;
        if (cancelled) {
            return finishCancelled(this, snapshotted, cleared, stale, startMs, batchRunner,
                    replaced);
        }
        Throwable writeFailure = null;
        try {
            this.spool.g(fatal == null);
            while (true) {
                if (((ArrayList) pending.pattern).isEmpty()) break;
                // The tail beyond maxBatch is copied before pending is replaced, because subList
                // is a view of the list being swapped out. For example, 2500 pending with maxBatch
                // 1000 drains as 1000, 1000, 500.
                List overflow = ((ArrayList) pending.pattern).size() > maxBatch
                        ? new ArrayList(((ArrayList) pending.pattern).subList(maxBatch,
                        ((ArrayList) pending.pattern).size())) : new ArrayList();
                if (((ArrayList) pending.pattern).size() > maxBatch) {
                    List copy = ((ArrayList) pending.pattern).subList(0, maxBatch);
                    pending.pattern = new ArrayList(copy);
                }
                drainPending(pending, this, batchRunner);
                pending.pattern = overflow;
            }
            batchRunner.b();
            this.stats.n = ((Number) clock.invoke()).doubleValue() - startMs;
            config.k.invoke();
            this.stats.t = this.cache.b;
            this.stats.o = ((Number) clock.invoke()).doubleValue() - startMs;
            int parsed = this.stats.c;
            int skipped = countsRef.c;
            int malformed = countsRef.d;
            long totalMs = Math.round(this.stats.o);
            int writtenFirst = this.stats.e;
            this.logger.invoke("guide: " + parsed + " programmes parsed (" + skipped + " skipped, " + malformed
                    + " malformed) in " + totalMs + " ms; " + writtenFirst + " for the next hours written first");
            reportProgress(this, "guide", this.stats.d, this.stats.c, null, null, false, 120);
            timedCall(this, prune, null, toB, false);
            ArrayList chunk = new ArrayList(maxBatch);
            this.cache.f(new ProgrammeSink(this, chunk, maxBatch));
            if (!chunk.isEmpty()) {
                flushBatch(this, chunk);
            }
            this.cache.b();
            captureState(cleared, replaced, stale, this);
            timedCall(this, prune, toB, null, stale.a);
            snapshotted.a = true;
            ArrayList rows = new ArrayList(keepNow.size());
            for (Map.Entry entry : (Set<Map.Entry>) keepNow.entrySet()) {
                rows.add(new StoredProgramme((String) entry.getKey(),
                        ((long[]) entry.getValue())[0],
                        ((long[]) entry.getValue())[1]));
            }
            this.stats.i = this.store.b(rows, 400, this.isCancelled);
            if (config.i.h()) {
                this.stats.z = true;
                int removed = ((Number) this.store.m(new PruneTask(this.store, fromA, 1))).intValue();
                this.stats.j = removed;
            }
        } catch (Throwable failure) {
            // Cancellation during the write phase discards any failure and returns the cancelled
            // stats.
            if (failure instanceof XmltvException || ((Boolean) this.isCancelled.invoke()).booleanValue()) {
                return finishCancelled(this, snapshotted, cleared, stale, startMs, batchRunner,
                        replaced);
            }
            if (fatal == null) fatal = failure;
            writeFailure = failure;
        }
        // Checked again because the signal may have been raised after the last write step
        // succeeded.
        if (((Boolean) this.isCancelled.invoke()).booleanValue()) {
            return finishCancelled(this, snapshotted, cleared, stale, startMs, batchRunner,
                    replaced);
        }
        try {
            this.cache.b();
        } catch (Throwable t) {
        }
        // Reached only when the write phase stopped before setting snapshotted. A full-range call
        // is still attempted with the stale flag.
        if (cleared.a && !snapshotted.a) {
            captureState(cleared, replaced, stale, this);
            Throwable lateFailure;
            try {
                timedCall(this, prune, null, null, stale.a);
                lateFailure = null;
            } catch (Throwable t) {
                lateFailure = t;
            }
            if (lateFailure == null) {
                snapshotted.a = true;
            } else if (((Boolean) this.isCancelled.invoke()).booleanValue()) {
                return finishCancelled(this, snapshotted, cleared, stale, startMs, batchRunner,
                        replaced);
            } else {
                this.stats.s = stale.a;
            }
        }
        this.logger.invoke("guide: " + this.stats.d + " written in "
                + Math.round(((Number) clock.invoke()).doubleValue() - startMs)
                + " ms (" + this.stats.t + " via the spool), " + this.stats.i + " stale and "
                + this.stats.j + " old removed");
        long waitTime = Math.round(this.stats.u);
        long parseTime = Math.round(this.stats.v);
        long writeTime = Math.round(this.stats.w);
        long applyTime = Math.round(this.stats.x);
        long seekTime = Math.round(this.stats.y);
        long lockWaitMs = Math.round(this.store.p);
        int lockWaitCount = this.store.q;
        this.logger.invoke(oh5.o(waitTime, "guide: native ms: waiting for text ", ", parsing ").append(parseTime)
                .append(", writing while parsing ").append(writeTime).append(", drain writes ").append(applyTime)
                .append(", search window ").append(seekTime).append(", waiting for the write lock ")
                .append(lockWaitMs).append(" (").append(lockWaitCount).append(" more tries)").toString());
        if (fatal != null) {
            String fatalMessage = fatal.getMessage();
            // Falls back to toString() when the failure has no message.
            if (fatalMessage == null) {
                fatalMessage = fatal.toString();
            }
            this.stats.q = ReflectionCache.T(fatalMessage, this.settings.f);
            return finishWith(this, startMs,
                    "failed", this.stats.d, this.stats.c, this.stats.q, 64
            );
        }
        // No programmes parsed and none counted as skipped means the guide was empty, which is
        // reported as a failure with settings.j choosing the wording.
        if (writeFailure == null && this.stats.c == 0 && countsRef.c == 0) {
            this.stats.q = this.settings.j
                    ? "The guide had no programmes"
                    : "The provider's guide had no programmes";
            return finishWith(this, startMs, "failed", 0, 0, this.stats.q, 64);
        }
        this.stats.a = true;
        int written = this.stats.d;
        return finishWith(this, startMs, "done", written,
                written, null, 32
        );
    }

    /**
     * Rethrows any Throwable without declaring it. The cast is erased, so the original object is
     * thrown. The return type only lets callers write "throw sneakyThrow(...)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
