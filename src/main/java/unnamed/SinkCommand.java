/*
 * The declaration order fixes the ordinals, so new commands belong at the end.
 */
package unnamed;

/** LegatoAudioSink's mode commands; drainCommands switches on their ordinals. */
public enum SinkCommand {
    SILENT,
    PROBE,
    REAL,
    RENEW,
    RECONFIGURE
}
