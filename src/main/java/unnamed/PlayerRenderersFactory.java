package unnamed;

import android.content.Context;

import androidx.media3.exoplayer.DefaultRenderersFactory;

/** The engine's renderers. */
public final class PlayerRenderersFactory extends DefaultRenderersFactory {
    public final LiveStreamPlayer player;

    public PlayerRenderersFactory(LiveStreamPlayer player, Context context) {
        super(context);
        this.player = player;
    }
}
