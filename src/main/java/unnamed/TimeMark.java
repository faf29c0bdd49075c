/*
 * Immutable holder whose three fields are fixed at construction; key is stored as given, null
 * included.
 */
package unnamed;

/** A re-timed timestamp of a packet: its DTS and PTS after the shift, and its track. */
public final class TimeMark {
    public final long dts;
    public final String key;
    public final long pts;

    public TimeMark(long dts, String key, long pts) {
        this.dts = dts;
        this.key = key;
        this.pts = pts;
    }
}
