/*
 * Keeps a bounded log of the last LIMIT lines; once 50 are held, each add drops the oldest line
 * before appending.
 */
package unnamed;

import java.util.ArrayDeque;

/** The last lines of what playback went through, for a crash report. */
public final class Breadcrumbs {
    public static final int LIMIT = 50;
    public static final ArrayDeque<String> lines = new ArrayDeque<>();

    private Breadcrumbs() {
    }

    public static synchronized void add(String line) {
        if (lines.size() == LIMIT) {
            lines.removeFirst();
        }
        lines.addLast(line);
    }
}
