/*
 * A Runnable that tells a LiveStreamPlayer its channel opened, but only if that channel is still
 * the one the player is playing.
 */
package unnamed;

import java.util.Objects;

/** Run on the player's thread when a channel's upstream first answers: the channel opened. */
public final class SessionTask implements Runnable {
    public final int kind;
    public final long channelId;
    public final LiveStreamPlayer session;

    public SessionTask(int kind, long channelId, LiveStreamPlayer session) {
        this.kind = kind;
        this.channelId = channelId;
        this.session = session;
    }

    @Override
    public void run() {
        // Only the channel that the player still plays counts.
        if (Objects.equals(session.liveCallId, channelId)) {
            session.reportOpened();
        }
    }
}
