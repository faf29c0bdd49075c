/*
 * Gives the renderers an audio sink built here, so all audio passes through player.loudness before
 * reaching the output. The other renderers come from DefaultRenderersFactory unchanged.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;

/** The engine's renderers: the audio goes through the loudness processor into LegatoAudioSink. */
public final class PlayerRenderersFactory extends DefaultRenderersFactory {
    public final LiveStreamPlayer player;

    public PlayerRenderersFactory(LiveStreamPlayer player, Context context) {
        super(context);
        this.player = player;
    }

    @Override
    protected AudioSink buildAudioSink(Context context, boolean enableFloatOutput,
            boolean enableAudioOutputPlaybackParams) {
        DefaultAudioSink sink = new DefaultAudioSink.Builder(context).setEnableFloatOutput(enableFloatOutput)
                .setEnableAudioOutputPlaybackParameters(enableAudioOutputPlaybackParams)
                .setAudioProcessors(new AudioProcessor[]{player.loudness}).build();
        // the sink's clock is elapsedRealtime in microseconds
        player.audioSink = new LegatoAudioSink(sink, () -> SystemClock.elapsedRealtime() * 1000L);
        // The wrapper, not the inner DefaultAudioSink, is stored and returned, so the renderer and
        // player.audioSink share one object. A later build replaces the stored one.
        return player.audioSink;
    }
}
