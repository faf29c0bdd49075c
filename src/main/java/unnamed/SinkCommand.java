package unnamed;

/** LegatoAudioSink's mode commands; drainCommands switches on their ordinals. */
public enum SilentFailure {
    SILENT,
    PROBE,
    REAL,
    RENEW,
    RECONFIGURE
}
