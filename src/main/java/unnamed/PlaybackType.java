/*
 * Three constants with no fields or methods. Their ordinals follow the declaration order.
 */
package unnamed;

/** Where LegatoAudioSink's sound goes: the real output, a silent clock, or both while probing. */
public enum PlaybackType {
    REAL,
    SILENT,
    PROBE
}
