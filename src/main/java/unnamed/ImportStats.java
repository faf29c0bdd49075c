/*
 * A mutable record of counts, flags and timings for one import, with public fields and no
 * synchronization. The times are doubles, so they can hold fractions of a millisecond. bytes is a
 * long, so it holds sizes beyond the int range.
 */
package unnamed;

/**
 * What one guide import did, as toStatsMap reports it. The times are in ms.
 */
public final class ImportStats {
    public boolean ok;
    public int channels;
    public int programmes;
    public int written;
    public int soon;
    public int filtered;
    public int invalid;
    public int oversized;
    public int stale;
    public int pruned;
    public int maxBufferedChars;
    public int maxPendingRows;
    public long bytes;
    public double soonReadyMs;
    public double parsedMs;
    public double totalMs;
    public String error;
    public boolean cancelled;
    public boolean searchWindowHeld;
    public int spooled;
    public double readMs;
    public double parseMs;
    public double writeMs;
    public double applyMs;
    public double seekMs;
    public boolean prunedAll;
}
