/*
 * Holds one mutable timestamp, which stays 0 until a freeze is first recorded.
 */
package unnamed;

/** The last frozen position the status poll reported, so one freeze is reported once. */
public final class StuckDetector {
    public long lastReportedAt;
}
