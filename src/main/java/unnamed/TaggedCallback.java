package unnamed;

import android.util.Log;

import androidx.media3.common.C;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import uk.co.pelraria.legato.exoplayer.OpenRecord;

/**
 * Single-argument callback that dispatches on {@code tag} to one of several targets.
 */
public final class TaggedCallback implements Function1 {
    public final int tag;
    public final Object target;

    public TaggedCallback(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }

    @Override
    public final Object invoke(Object param) {
        // The tag alone decides how target and param are cast, so a tag paired with the wrong
        // object type throws ClassCastException only when invoke runs.
        switch (tag) {
                case 7:
                    {
                        LiveStreamPlayer player = (LiveStreamPlayer) target;
                        boolean matching = ((Boolean) param).booleanValue();
                        ExoPlayer manager = player.player;
                        // While the frame-rate matcher is active, media3's own frame-rate switching
                        // is off (Integer.MIN_VALUE); otherwise it switches when seamless (0).
                        int strategy = matching ? C.VIDEO_CHANGE_FRAME_RATE_STRATEGY_OFF
                                : C.VIDEO_CHANGE_FRAME_RATE_STRATEGY_ONLY_IF_SEAMLESS;
                        // The player checks its thread and tells the video renderer only when the
                        // value changes, so repeated calls with the same flag send nothing.
                        manager.setVideoChangeFrameRateStrategy(strategy);
                        return Unit.INSTANCE;
                    }
                case 8:
                    {
                        OpenRecord logger = (OpenRecord) target;
                        Log.i("VideoExo", "stitched timestamp jump #" + ((Integer) param).intValue() + " gen=" + logger.generation);
                        return Unit.INSTANCE;
                    }
            }
            return null;
    }
}
