/*
 * Each call makes a new daemon thread named LegatoLiveRing to run the given task, and every thread
 * it makes gets that same name.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

/** The live ring's housekeeping thread: a daemon, so it never keeps the process alive. */
public final class LiveThreadFactory implements ThreadFactory {
    public final int kind;

    public LiveThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "LegatoLiveRing");
        thread.setDaemon(true);
        return thread;
    }
}
