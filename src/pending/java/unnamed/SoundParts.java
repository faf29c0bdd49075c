package unnamed;

import java.util.ArrayList;
import java.util.List;

/*
 * Placeholders for the sound chain (LegatoAudioSink, LoudnessProcessor and what they need), which
 * is not in the build yet: each has only the members that the built code names, under the names
 * it uses there, and does nothing; no sink is ever made. The real files stay excluded; the change
 * that brings them in deletes this file and joins these names to theirs.
 */
final class LegatoAudioSink {
    AudioOutputMode mode;
    int silentSwitches;
    int probes;
    final List pendingActions = new ArrayList();
    long syncOffsetUs;
    boolean sinkDrained;
    long lastInputTimeUs;
    long positionUpdateTimeUs;
    boolean configured;
    boolean playRequested;
    long positionUs;
    long positionMovedAt;
    long inputRefusedAt;
    long probeStartedAt;
    long probeFirstUs;
    long probeLastUs;
    boolean probeError;
}

enum AudioOutputMode { REAL, SILENT, PROBE }

enum PlaybackAction { RECONFIGURE, SILENT, RENEW, REAL }

enum ProbeResult { OK, FAILED }

final class StuckDetector {
    long lastReportedAt;
}

final class StuckWindow {
    final long frozenMs;
    final long refusedMs;
    final long positionUs;

    StuckWindow(long frozenMs, long refusedMs, long positionUs) {
        this.frozenMs = frozenMs;
        this.refusedMs = refusedMs;
        this.positionUs = positionUs;
    }
}

final class AudioSimulation {
    static boolean silenced;
    static boolean guardEnabled;
}

final class SoundProcessor {
    SoundSettings settings = new SoundSettings(false, false, false, 0.0, false);
    boolean armed;
    boolean appliedDownmix;
    long reconfiguredAtMs;
    double momentary;
    double shortTerm;
}

final class SoundSettings {
    final boolean enabled;
    final boolean downmix;

    SoundSettings(boolean enabled, boolean night, boolean dialogue, double gainDb, boolean downmix) {
        this.enabled = enabled;
        this.downmix = downmix;
    }
}
