/*
 * Streams a guide text through an XmltvParser and writes the parsed programmes to a GuideStore,
 * returning one ImportStats. ingest pulls chunks from a ChunkReader, pushes them into the parser
 * and hands the rows gathered in the pending list, which it shares with the ParserContext, to a
 * BatchDispatcher in batches. After parsing it dispatches the leftover rows, drains the
 * BucketStore cache through flushBatch, rebuilds airings on both sides of the soon window and
 * deletes stale and old programmes. Timings, counts and the error all accumulate in the single
 * stats object, and progress goes to eventSink through reportProgress, throttled by lastReportMs.
 * Cancellation surfaces as an XmltvException, and each return from ingest goes through
 * finishCancelled or finishWith.
 */
package unnamed;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Triple;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import kotlin.jvm.functions.Function1;

public final class GuideIngestor {

    public final IngestSettings settings;

    public final GuideStore store;

    public final BucketStore cache;

    public final GuideFilter spool;

    public final StatusReporter eventSink;

    /**
     * Receives the summary lines: parsed counts after the parse phase, then write counts and
     * native timings near the end.
     */
    public final Function1 logger;

    /**
     * Polled for a Boolean; the same function is also handed to the BatchDispatcher, the
     * ChunkReader, groupSession.awaitTurn and deleteStaleProgrammes.
     */
    public final Function0 isCancelled;

    /**
     * Read as a Number and treated as milliseconds; every duration in stats is the difference of
     * two readings, and report throttling compares against it.
     */
    public final Function0 clock;

    /**
     * Cast to Long and sent only as the timestamp of the final reports made by finishCancelled and
     * finishWith.
     */
    public final Function0 epochClock;

    /**
     * Single accumulator filled by every helper and returned by ingest; nothing resets it, so a
     * second ingest call would add onto the first call's totals.
     */
    public final ImportStats stats;

    /**
     * Time of the last report actually sent, read and written only under the ingestor's monitor in
     * reportProgress.
     */
    public double lastReportMs;

    public GuideIngestor(
            IngestSettings settings,
            GuideStore store,
            BucketStore cache,
            GuideFilter spool,
            StatusReporter eventSink,
            StatusReporter logger,
            FetchCallback isCancelled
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
        this.stats = new ImportStats();
        // Negative infinity makes now minus this value infinite, so the very first report always
        // passes the interval check.
        this.lastReportMs = Double.NEGATIVE_INFINITY;
    }

    /**
     * Cancellation exit: waits for queued batches ignoring their errors, takes the search-window
     * state if no rebuild finished, closes spool and cache with errors swallowed, and sends a
     * final report. Mask 76 sets bits 4, 8 and 0x40, so the report has no total, bypasses the
     * throttle and has flag false, while the epoch timestamp and the error message are kept.
     */
    public static final ImportStats finishCancelled(GuideIngestor ingestor, Ref.BooleanRef snapshotted,
            Ref.BooleanRef cleared, Ref.BooleanRef stale, double startMs, BatchDispatcher batchRunner,
            Ref.BooleanRef replaced) {
        try {
            batchRunner.await();
        } catch (Throwable t) {
        }
        if (!snapshotted.element) {
            captureState(cleared, replaced, stale, ingestor);
        }
        ImportStats stats = ingestor.stats;
        // True only when the group session was joined, no full airing rebuild completed, and
        // holdsSearchWindow reported true when state was taken.
        stats.searchWindowHeld = cleared.element && !snapshotted.element && stale.element;
        try {
            // finish(false) here, whereas the normal path passes true only when parsing had no
            // fatal error.
            ingestor.spool.finish(false);
        } catch (Throwable t) {
        }
        try {
            ingestor.cache.close();
        } catch (Throwable t) {
        }
        stats.cancelled = true;
        stats.error = "Guide ingest cancelled";
        reportProgress(ingestor, "failed", stats.written, null, (Long) ingestor.epochClock.invoke(), stats.error, false, 76);
        stats.totalMs = ((Number) ingestor.clock.invoke()).doubleValue() - startMs;
        return stats;
    }

    /**
     * Adds the batch's size to stats.written and then empties the list, so the caller can keep refilling
     * the same list.
     */
    public static final void flushBatch(GuideIngestor ingestor, ArrayList batch) {
        // beforeIngest runs before each write, just as ingest runs it before each read; only the
        // saveProgrammes call itself is timed into applyMs.
        ingestor.settings.beforeIngest.invoke();
        Function0 clock = ingestor.clock;
        double start = ((Number) clock.invoke()).doubleValue();
        ingestor.store.saveProgrammes(batch);
        ImportStats stats = ingestor.stats;
        double applyTime = stats.applyMs;
        stats.applyMs = ((Number) clock.invoke()).doubleValue() - start + applyTime;
        int written = stats.written;
        stats.written = batch.size() + written;
        batch.clear();
        // Mask 112 clears timestamp and message and forces flag false but leaves force off, so
        // these per-chunk reports are throttled; total is the parsed programme count.
        reportProgress(ingestor, "guide", stats.written, stats.programmes, null, null, false, 112);
    }

    public static final void captureState(Ref.BooleanRef cleared, Ref.BooleanRef replaced, Ref.BooleanRef stale,
            GuideIngestor ingestor) {
        // The body runs at most once: replaced latches after the first call, and nothing happens
        // until cleared is set by joining the group session, so stale keeps the holdsSearchWindow
        // answer from that moment.
        if (cleared.element && !replaced.element) {
            replaced.element = true;
            stale.element = ingestor.settings.groupSession.holdsSearchWindow();
        }
    }

    /**
     * The finally block adds the elapsed time to stats.seekMs even when the store call throws.
     */
    public static final void timedCall(GuideIngestor ingestor, TaggedHandler handler, Long from, Long to,
            boolean markStale) {
        // ingest calls this with bounds (null, toB), then (toB, null), or (null, null) on its
        // fallback path; only the rebuild itself is added to seekMs.
        Function0 clock = ingestor.clock;
        ImportStats stats = ingestor.stats;
        double start = ((Number) clock.invoke()).doubleValue();
        try {
            ingestor.store.rebuildAirings(from, to, markStale, handler);
        } finally {
            double seekTime = stats.seekMs;
            stats.seekMs = ((Number) clock.invoke()).doubleValue() - start + seekTime;
        }
    }

    public static ImportStats finishWith(GuideIngestor ingestor, double startMs, String phase, int count,
            Integer total, String message, int mask) {
        // Bit 0x20 drops the message and bit 0x40 makes flag false, otherwise flag is true.
        // Example: mask 32 from the done path gives no message and flag true; mask 64 from the
        // failure paths keeps the error and gives flag false.
        String shownMessage = (mask & 0x20) != 0 ? null : message;
        boolean flag = (mask & 0x40) == 0;
        // Mask 8 forces the report past the throttle while keeping total, timestamp, message and
        // flag as passed.
        reportProgress(ingestor, phase, count, total, (Long) ingestor.epochClock.invoke(), shownMessage, flag, 8);
        ImportStats stats = ingestor.stats;
        stats.totalMs = ((Number) ingestor.clock.invoke()).doubleValue() - startMs;
        return stats;
    }

    public static final void drainPending(Ref.ObjectRef pending, GuideIngestor ingestor, BatchDispatcher batchRunner) {
        // An empty list returns at once, before any recorded batch failure is checked.
        if (((ArrayList) pending.element).isEmpty()) {
            return;
        }
        // The full list is swapped for a fresh one before dispatch, so later rows go into the new
        // list while the job owns the old one.
        ArrayList batch = (ArrayList) pending.element;
        pending.element = new ArrayList();
        int size = batch.size();
        ImportStats stats = ingestor.stats;
        // maxPendingRows keeps the size of the largest batch ever handed off.
        if (size > stats.maxPendingRows) {
            stats.maxPendingRows = batch.size();
        }
        Throwable failure = batchRunner.failure;
        // A failure recorded by an earlier batch is rethrown unchecked and reaches ingest's catch
        // blocks, stopping the read loop or the drain loop.
        if (failure != null) {
            throw sneakyThrow(failure);
        }
        // The job count is raised before execute, so the job is already counted by the time the
        // BatchJob starts.
        batchRunner.add(1);
        batchRunner.executor.execute(new BatchJob(batchRunner, 1, batch));
    }

    public static void reportProgress(GuideIngestor ingestor, String phase, int count, Integer total, Long timestamp,
            String message, boolean flag, int mask) {
        // Mask bits: 4 drops total, 8 forces the report, 0x10 drops timestamp, 0x20 drops message,
        // 0x40 makes flag false.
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
        // Reading the clock, checking and updating lastReportMs and sending all happen under the
        // ingestor's monitor, so two concurrent callers cannot both pass the check against the
        // same old value. Example: interval 250 ms, last sent at 1000; a call at 1200 is dropped,
        // one at 1250 is sent and moves lastReportMs to 1250.
        synchronized (ingestor) {
            double now = ((Number) ingestor.clock.invoke()).doubleValue();
            // Reports closer together than the settings' interval are dropped unless forced.
            if (force || !(now - ingestor.lastReportMs < ingestor.settings.reportEveryMs)) {
                ingestor.lastReportMs = now;
                ingestor.eventSink.invoke(new ProgressEvent(phase, count, total, timestamp, message, shownFlag));
            }
        }
    }

    public final void throwIfCancelled() {
        // Cancellation is signalled by throwing XmltvException unchecked; ingest's catch blocks
        // treat that type as cancellation rather than as a failure.
        if ((Boolean) this.isCancelled.invoke()) throw sneakyThrow(new XmltvException());
    }

    /**
     * Runs one whole import: read and parse, then write, then rebuild and prune. task must return
     * a Closeable that is a GuideTextReader. The run ends in finishCancelled whenever cancellation
     * is seen at a stage boundary, otherwise in finishWith with phase failed or done.
     */
    public final ImportStats ingest(ThunkTask task) {
        IngestSettings config = this.settings;
        long now = config.now;
        Function0 clock = this.clock;
        double startMs = ((Number) clock.invoke()).doubleValue();
        TimeWindow window = config.window;
        // A maxBatch of zero or less becomes 1; with 0 the drain loop would move every row to
        // overflow and never shrink pending.
        int maxBatch = Math.max(1, config.maxBatch);
        // Two windows around config.now: A from keepBack/keepAhead and B from soonBack/soonAhead,
        // both handed to the ParserContext. fromA also bounds the final prune and toB splits the
        // airing rebuild; for example, now 1000000 and soonAheadMs 3600000 give toB 4600000.
        long fromA = now - window.keepBackMs;
        long toA = now + window.keepAheadMs;
        long fromB = now - window.soonBackMs;
        long toB = now + window.soonAheadMs;
        // Shared with the ParserContext; at the end each entry, a key with a two-long array,
        // becomes one row for deleteStaleProgrammes.
        Map keepNow = new LinkedHashMap();
        // A Ref so drainPending can swap the list that both this method and the ParserContext
        // reach through it.
        Ref.ObjectRef pending = new Ref.ObjectRef();
        pending.element = new ArrayList();
        double lastFlushMs = ((Number) clock.invoke()).doubleValue();
        Function0 isCancelled = this.isCancelled;
        BatchDispatcher batchRunner = new BatchDispatcher(isCancelled, config.threads,
                new TaggedCallback(5, this));
        ParserContext builder = new ParserContext(fromA, toA, this, keepNow, fromB,
                toB, pending);
        XmltvParser parser = new XmltvParser();
        parser.context = builder;
        parser.stats = new ParseStats();
        parser.buffer = "";
        parser.pending = new LinkedHashMap();
        parser.matcher = new TagMatcher();
        parser.childMatcher = new TagMatcher();
        // Mask 124 forces an opening report with count 0 and no total, timestamp or message.
        reportProgress(this, "guide", 0, null, null, null, false, 124);
        Ref.BooleanRef cleared = new Ref.BooleanRef();
        Ref.BooleanRef snapshotted = new Ref.BooleanRef();
        Ref.BooleanRef replaced = new Ref.BooleanRef();
        Ref.BooleanRef stale = new Ref.BooleanRef();
        TaggedHandler prune = new TaggedHandler(15, this);
        Throwable fatal = null;
        boolean cancelled = false;
        try {
            this.store.runInTransaction(new StoreTask(this.store, 1));
            // The two store transactions run in this order, and the second one's numeric result
            // becomes store.run.
            Number claimed = (Number) this.store.runInTransaction(new StoreTask(this.store, 0));
            this.store.run = claimed.longValue();
            config.groupSession.join(new ProgressListener(0, now, this));
            // From here on, cancellation and failure paths take the search-window state through
            // captureState.
            cleared.element = true;
            Closeable closeable = (Closeable) task.invoke();
            try {
                GuideTextReader reader = (GuideTextReader) closeable;
                ChunkReader buffer = new ChunkReader(reader,
                        isCancelled, config.threads, config.beforeIngest);
                try {
                    while (true) {
                        // Cancellation is checked before each read and again right after awaitTurn
                        // returns.
                        throwIfCancelled();
                        config.beforeIngest.invoke();
                        double readStart = ((Number) clock.invoke()).doubleValue();
                        String text = buffer.next();
                        double readTime = this.stats.readMs;
                        this.stats.readMs = ((Number) clock.invoke()).doubleValue() - readStart + readTime;
                        // A null chunk marks the end of the text.
                        if (text == null) {
                            break;
                        }
                        // bytes mirrors the reader's source count after every read and once more
                        // in the finally block.
                        this.stats.bytes = reader.source.count;
                        config.groupSession.awaitTurn(isCancelled);
                        throwIfCancelled();
                        // parsing(true) brackets the push and any hand-off; the finally block
                        // resets it as well when push throws.
                        config.groupSession.parsing(true);
                        double parseStart = ((Number) clock.invoke()).doubleValue();
                        parser.push(text);
                        double parseTime = this.stats.parseMs;
                        this.stats.parseMs = ((Number) clock.invoke()).doubleValue() - parseStart + parseTime;
                        // Rows are handed off when pending reaches maxBatch, or when it holds rows
                        // and 300 ms have passed since the last hand-off. Example: maxBatch 500
                        // and 120 rows after 310 ms are dispatched; 120 rows after 200 ms wait.
                        if (((ArrayList) pending.element).size() >= maxBatch
                                || (!((ArrayList) pending.element).isEmpty()
                                && ((Number) clock.invoke()).doubleValue() - lastFlushMs >= 300.0)) {
                            drainPending(pending, this, batchRunner);
                            lastFlushMs = ((Number) clock.invoke()).doubleValue();
                        }
                        config.groupSession.parsing(false);
                    }
                } finally {
                    // Runs both when the text ends and when reading or parsing fails.
                    config.groupSession.parsing(false);
                    // Marks the ChunkReader closed and drops its queued chunks.
                    buffer.closed = true;
                    buffer.queue.clear();
                    this.stats.bytes = reader.source.count;
                }
            } catch (Throwable readFailure) {
                // On failure the reader is closed with that failure kept as the primary one, then
                // rethrown to the outer catch.
                CloseableKt.closeFinally(closeable, readFailure);
                throw readFailure;
            }
            closeable.close();
            // Cancellation seen after the text ends still skips parser.finish.
            throwIfCancelled();
            parser.finish();
        } catch (Throwable parseFailure) {
            // XmltvException comes from throwIfCancelled; any other error is kept as fatal, but
            // still ends as cancellation if isCancelled is true now.
            if (parseFailure instanceof XmltvException) {
                cancelled = true;
            } else {
                fatal = parseFailure;
                cancelled = ((Boolean) this.isCancelled.invoke()).booleanValue();
            }
        }
        // Parser counters are copied before choosing the exit, so cancelled runs report them too.
        ParseStats countsRef = (ParseStats) parser.stats;
        this.stats.channels = countsRef.channels;
        this.stats.programmes = countsRef.programmes;
        this.stats.filtered = countsRef.rejected;
        this.stats.invalid = countsRef.skipped;
        this.stats.oversized = countsRef.truncated;
        this.stats.maxBufferedChars = countsRef.maxBufferLength;
        if (cancelled) {
            return finishCancelled(this, snapshotted, cleared, stale, startMs, batchRunner,
                    replaced);
        }
        Throwable writeFailure = null;
        try {
            // The spool gets true only when parsing had no fatal error; rows already parsed are
            // still written after a fatal parse error.
            this.spool.finish(fatal == null);
            while (true) {
                if (((ArrayList) pending.element).isEmpty()) break;
                // Leftover rows go out maxBatch at a time. Example: 250 rows with maxBatch 100
                // send 100 and keep 150 as overflow, then 100 of those, then the last 50 with an
                // empty overflow, which ends the loop.
                List overflow = ((ArrayList) pending.element).size() > maxBatch
                        ? new ArrayList(((ArrayList) pending.element).subList(maxBatch,
                        ((ArrayList) pending.element).size())) : new ArrayList();
                if (((ArrayList) pending.element).size() > maxBatch) {
                    List copy = ((ArrayList) pending.element).subList(0, maxBatch);
                    pending.element = new ArrayList(copy);
                }
                drainPending(pending, this, batchRunner);
                // drainPending already installed a new empty list; it is replaced by the overflow.
                pending.element = overflow;
            }
            // Every batch job must finish before the soon-ready callback runs.
            batchRunner.await();
            this.stats.soonReadyMs = ((Number) clock.invoke()).doubleValue() - startMs;
            config.onSoonReady.invoke();
            this.stats.spooled = this.cache.count;
            this.stats.parsedMs = ((Number) clock.invoke()).doubleValue() - startMs;
            int parsed = this.stats.programmes;
            int skipped = countsRef.rejected;
            int malformed = countsRef.skipped;
            long totalMs = Math.round(this.stats.parsedMs);
            int writtenFirst = this.stats.soon;
            this.logger.invoke("guide: " + parsed + " programmes parsed (" + skipped + " skipped, " + malformed
                    + " malformed) in " + totalMs + " ms; " + writtenFirst + " for the next hours written first");
            // Mask 120 forces this report, with programmes kept as the total.
            reportProgress(this, "guide", this.stats.written, this.stats.programmes, null, null, false, 120);
            // Airings are rebuilt up to toB before the cache drain and from toB onward after it;
            // only the second call passes stale.
            timedCall(this, prune, null, toB, false);
            ArrayList chunk = new ArrayList(maxBatch);
            // ProgrammeSink fills chunk up to maxBatch; the last partial chunk is flushed here.
            this.cache.drain(new ProgrammeSink(this, chunk, maxBatch));
            if (!chunk.isEmpty()) {
                flushBatch(this, chunk);
            }
            this.cache.close();
            captureState(cleared, replaced, stale, this);
            // snapshotted is set only after this second rebuild returns, so a throw leaves the
            // full-range fallback below to run.
            timedCall(this, prune, toB, null, stale.element);
            snapshotted.element = true;
            // Each keepNow entry becomes a Triple of its key and the two longs of its array.
            ArrayList rows = new ArrayList(keepNow.size());
            for (Map.Entry entry : (Set<Map.Entry>) keepNow.entrySet()) {
                rows.add(new Triple((String) entry.getKey(),
                        ((long[]) entry.getValue())[0],
                        ((long[]) entry.getValue())[1]));
            }
            this.stats.stale = this.store.deleteStaleProgrammes(rows, 400, this.isCancelled);
            if (config.groupSession.prunesAll()) {
                this.stats.prunedAll = true;
                // Only when prunesAll is true does a PruneTask run with fromA, its count going
                // into pruned.
                int removed = ((Number) this.store.runInTransaction(new PruneTask(this.store, fromA, 1))).intValue();
                this.stats.pruned = removed;
            }
        } catch (Throwable failure) {
            // A write-phase error counts as cancellation when it is an XmltvException or
            // isCancelled is true; otherwise it becomes fatal unless a parse error came first.
            if (failure instanceof XmltvException || ((Boolean) this.isCancelled.invoke()).booleanValue()) {
                return finishCancelled(this, snapshotted, cleared, stale, startMs, batchRunner,
                        replaced);
            }
            if (fatal == null) fatal = failure;
            writeFailure = failure;
        }
        // Cancellation that arrived during a write phase that ended without an error is still
        // honoured here.
        if (((Boolean) this.isCancelled.invoke()).booleanValue()) {
            return finishCancelled(this, snapshotted, cleared, stale, startMs, batchRunner,
                    replaced);
        }
        try {
            // The cache may already be closed at this point; errors from closing are ignored.
            this.cache.close();
        } catch (Throwable t) {
        }
        // Fallback when the split rebuild did not complete: one rebuild over the whole range with
        // stale. If it fails without cancellation, searchWindowHeld records stale instead.
        if (cleared.element && !snapshotted.element) {
            captureState(cleared, replaced, stale, this);
            Throwable lateFailure;
            try {
                timedCall(this, prune, null, null, stale.element);
                lateFailure = null;
            } catch (Throwable t) {
                lateFailure = t;
            }
            if (lateFailure == null) {
                snapshotted.element = true;
            } else if (((Boolean) this.isCancelled.invoke()).booleanValue()) {
                return finishCancelled(this, snapshotted, cleared, stale, startMs, batchRunner,
                        replaced);
            } else {
                this.stats.searchWindowHeld = stale.element;
            }
        }
        this.logger.invoke("guide: " + this.stats.written + " written in "
                + Math.round(((Number) clock.invoke()).doubleValue() - startMs)
                + " ms (" + this.stats.spooled + " via the spool), " + this.stats.stale + " stale and "
                + this.stats.pruned + " old removed");
        long waitTime = Math.round(this.stats.readMs);
        long parseTime = Math.round(this.stats.parseMs);
        long writeTime = Math.round(this.stats.writeMs);
        long applyTime = Math.round(this.stats.applyMs);
        long seekTime = Math.round(this.stats.seekMs);
        long lockWaitMs = Math.round(this.store.lockWaitMs);
        int lockWaitCount = this.store.busyRetries;
        this.logger.invoke(new StringBuilder("guide: native ms: waiting for text ").append(waitTime).append(", parsing ").append(parseTime)
                .append(", writing while parsing ").append(writeTime).append(", drain writes ").append(applyTime)
                .append(", search window ").append(seekTime).append(", waiting for the write lock ")
                .append(lockWaitMs).append(" (").append(lockWaitCount).append(" more tries)").toString());
        if (fatal != null) {
            // A fatal error's message, or its toString when the message is null, passes through
            // Redactor.redact with settings.secrets before becoming stats.error and the failure
            // report.
            String fatalMessage = fatal.getMessage();
            if (fatalMessage == null) {
                fatalMessage = fatal.toString();
            }
            this.stats.error = Redactor.redact(fatalMessage, this.settings.secrets);
            return finishWith(this, startMs,
                    "failed", this.stats.written, this.stats.programmes, this.stats.error, 64
            );
        }
        // No programmes parsed and none counted as skipped means the guide was empty, which is
        // reported as a failure with settings.extraSource choosing the wording.
        if (writeFailure == null && this.stats.programmes == 0 && countsRef.rejected == 0) {
            this.stats.error = this.settings.extraSource
                    ? "The guide had no programmes"
                    : "The provider's guide had no programmes";
            return finishWith(this, startMs, "failed", 0, 0, this.stats.error, 64);
        }
        // done reports the written count as both count and total.
        this.stats.ok = true;
        int written = this.stats.written;
        return finishWith(this, startMs, "done", written,
                written, null, 32
        );
    }

    /**
     * The unchecked cast lets any Throwable, checked or not, leave a method that declares none;
     * the RuntimeException return type only lets callers write throw sneakyThrow(...), since the
     * method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
