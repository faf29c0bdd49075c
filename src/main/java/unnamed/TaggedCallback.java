package unnamed;

import android.util.Log;
import android.view.KeyEvent;

import androidx.media3.common.C;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import tv.legato.app.MainActivity;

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
                case 5:
                    {
                        GuideIngestor ingestor = (GuideIngestor) target;
                        List programs = (List) param;
                        programs.getClass();
                        // The hook runs before the clock is read, so its cost is not counted in
                        // writeMs.
                        ingestor.settings.beforeIngest.invoke();
                        double start = ((Number) ingestor.clock.invoke()).doubleValue();
                        ingestor.store.saveProgrammes(programs);
                        int count;
                        // Stats are updated and count is read under one lock, so concurrent
                        // ingests neither lose increments nor report a stale total.
                        synchronized (ingestor.stats) {
                            ImportStats stats = ingestor.stats;
                            double accumulated = stats.writeMs;
                            double end = ((Number) ingestor.clock.invoke()).doubleValue();
                            // Adds this batch's elapsed time to the running total; for example,
                            // start 2.0, end 2.5 and accumulated 1.0 give 1.5.
                            stats.writeMs = (end - start) + accumulated;
                            ingestor.stats.written += programs.size();
                            ingestor.stats.soon += programs.size();
                            count = ingestor.stats.written;
                        }
                        // Progress is reported outside the lock, using the count captured inside
                        // it.
                        GuideIngestor.reportProgress(ingestor, "guide", count, null, null, null, false, 116);
                        return Unit.INSTANCE;
                    }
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
                case 9:
                    return MainActivity.handleKeyEvent((MainActivity) target, (KeyEvent) param);
            }
            return null;
    }
}
