/*
 * An immutable bundle of one import's inputs, each final and set once by the constructor. It holds
 * the current time, the time window, the batch size, the reporting interval and the secrets. It
 * also holds the thread factory, the group session, the extra-source flag and the two callbacks.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.ThreadFactory;

import kotlin.jvm.functions.Function0;

/**
 * One import's settings. beforeIngest runs before each read and each write; onSoonReady once the
 * next hours are written.
 */
public final class IngestSettings {
    public final long now;
    public final TimeWindow window;
    public final int maxBatch;
    public final long reportEveryMs;
    public final List<String> secrets;
    public final ThreadFactory threads;
    public final Function0 beforeIngest;
    public final GroupSession groupSession;
    public final boolean extraSource;
    public final Function0 onSoonReady;

    /**
     * Every argument is stored as given, so a caller that later changes the secrets list changes
     * what this import sees.
     */
    public IngestSettings(long now, TimeWindow window, int maxBatch, long reportEveryMs, List<String> secrets,
            ThreadFactory threads, Function0 beforeIngest, GroupSession groupSession, boolean extraSource,
            Function0 onSoonReady) {
        this.now = now;
        this.window = window;
        this.maxBatch = maxBatch;
        this.reportEveryMs = reportEveryMs;
        this.secrets = secrets;
        this.threads = threads;
        this.beforeIngest = beforeIngest;
        this.groupSession = groupSession;
        this.extraSource = extraSource;
        this.onSoonReady = onSoonReady;
    }
}
