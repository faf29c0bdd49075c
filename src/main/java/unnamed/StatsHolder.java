/*
 * Plain mutable counters, all zero at construction, with no synchronization of their own.
 */
package unnamed;

/** The recorder's totals for the stats. */
public final class StatsHolder {
    public int opens;
    public int refused;
    public int reconnects;
    public int outages;
    public long lastOutageMs;
    public int sessions;
    /** Disk ring bytes of the channels closed so far. */
    public long diskWritten;
}
