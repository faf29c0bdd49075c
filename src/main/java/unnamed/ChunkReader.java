/*
 * next starts the reading thread on its first call, then polls the queue every 50 ms and checks
 * isCancelled between empty polls. It returns a chunk, or at END rethrows any stored failure or
 * returns null. The reading thread calls beforeRead before each readNextChunk and hands chunks
 * through a queue of four, so it runs at most four chunks ahead. Whether reading ends or fails,
 * the thread hands END last.
 */
package unnamed;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

/**
 * Reads the guide's text ahead on its own thread, so the next chunk is decoded while the last one
 * is parsed. next returns null at the end, or once the import is cancelled.
 */
public final class ChunkReader {
    /**
     * A private sentinel compared by identity, so no chunk string can be mistaken for the end.
     */
    private static final Object END = new Object();
    public final GuideTextReader reader;
    public final Function0 isCancelled;
    public final ThreadFactory threads;
    public final Function0 beforeRead;
    public final LinkedBlockingQueue queue = new LinkedBlockingQueue(4);
    public volatile boolean closed;
    public volatile Throwable failure;
    public boolean started;

    public ChunkReader(GuideTextReader reader, Function0 isCancelled, ThreadFactory threads, Function0 beforeRead) {
        this.reader = reader;
        this.isCancelled = isCancelled;
        this.threads = threads;
        this.beforeRead = beforeRead;
    }

    public String next() throws Throwable {
        if (!started) {
            started = true;
            threads.newThread(this::readAhead).start();
        }
        while (true) {
            Object item = queue.poll(50, TimeUnit.MILLISECONDS);
            if (item == END) {
                if (failure != null) {
                    throw failure;
                }
                return null;
            }
            if (item != null) {
                return (String) item;
            }
            if ((Boolean) isCancelled.invoke()) {
                return null;
            }
        }
    }

    private void readAhead() {
        try {
            while (!closed) {
                beforeRead.invoke();
                String text = reader.readNextChunk();
                if (text == null) {
                    break;
                }
                hand(text);
            }
        } catch (Throwable t) {
            // The failure is stored before END is handed, so next sees it when END arrives.
            failure = t;
        }
        hand(END);
    }

    // Waits for room in the queue, unless the reading side has closed.
    private void hand(Object item) {
        try {
            while (!closed && !queue.offer(item, 50, TimeUnit.MILLISECONDS)) {
            }
        } catch (InterruptedException e) {
            // An interrupt marks the reader closed, which also stops the read loop.
            closed = true;
        }
    }
}
