/*
 * There are two outcomes only: the probe either succeeded or failed.
 */
package unnamed;

/** How an audio-output probe ended. */
public enum ProbeResult {
    OK,
    FAILED
}
