/*
 * Delivers an upstream report to JavaScript. invoke hops to the player's handler, and only there
 * compares the player's liveCallId with the channel this report was made for. A report for a
 * channel the player has left by the time the post runs is dropped instead of reaching the new
 * channel.
 */
package unnamed;

import java.util.Objects;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Sends an upstream report to JavaScript from the player's thread, for the channel it still plays. */
public final class ReportRunnable implements Function0 {
    public final LiveRecorder recorder;
    public final long channelId;
    public final ReportAction report;

    public ReportRunnable(LiveRecorder recorder, long channelId, ReportAction report) {
        this.recorder = recorder;
        this.channelId = channelId;
        this.report = report;
    }

    @Override
    public Object invoke() {
        LiveStreamPlayer player = recorder.source.session;
        player.handler.post(() -> {
            // This check runs on the handler thread, so it sees the channel current at delivery,
            // not at posting.
            if (Objects.equals(player.liveCallId, channelId)) {
                player.emit("liveUpstream", new Pair("state", report.kind.label), new Pair("attempt", report.attempt),
                        new Pair("detail", report.detail));
            }
        });
        return Unit.INSTANCE;
    }
}
