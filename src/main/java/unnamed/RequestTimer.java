/*
 * Keeps one shared timestamp for pacing guide requests.
 */
package unnamed;

/**
 * When the last request was made, in SystemClock.uptimeMillis; the guide's pacing waits
 * SourceConfig.delayMs after it.
 */
public final class RequestTimer {
    public static volatile long lastUptimeMs;
}
