/*
 * Two mutable per-session fields, both zero until first written.
 */
package unnamed;

/**
 * When the last level event of a session was sent, and its level in dB.
 */
public final class SpeechState {
    public long lastRmsTime;

    public float lastRms;
}
