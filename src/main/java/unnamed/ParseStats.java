/*
 * Public counters start at zero and are changed only by callers. Nothing here resets or checks
 * them.
 */
package unnamed;

/**
 * The parser's counts: rejected programmes fell outside the window or the accepted channels,
 * skipped ones were malformed, truncated records passed the 64 KiB cap.
 */
public final class ParseStats {
    public int channels;
    public int programmes;
    public int rejected;
    public int skipped;
    public int truncated;
    public int maxBufferLength;
}
