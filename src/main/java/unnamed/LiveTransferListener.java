/*
 * Reports a stream's transfer progress to one LiveStreamPlayer for one generation. A transfer
 * start is posted to the player's handler and reports opened only while the player's generation
 * still matches. Byte counts are added straight to the player's atomic counter on the transfer
 * thread. Initializing and end callbacks are ignored.
 */
package unnamed;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

/** Sees a stream's bytes arrive: the first response reports "opened", and every byte is counted. */
public final class LiveTransferListener implements TransferListener {
    public final LiveStreamPlayer player;
    public final int generation;

    public LiveTransferListener(LiveStreamPlayer player, int generation) {
        this.player = player;
        this.generation = generation;
    }

    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
    }

    @Override
    public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        // Reported only for the stream still open: a response of an older one is too late.
        player.handler.post(() -> {
            // The comparison runs when the posted task executes, not when it is queued.
            if (generation == player.generation) {
                player.reportOpened();
            }
        });
    }

    @Override
    public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        // Counted whatever the generation, so bytes of an older stream still add up. addAndGet
        // loses no counts when several threads add at once.
        player.bytesReceived.addAndGet(bytesTransferred);
    }

    @Override
    public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
    }
}
