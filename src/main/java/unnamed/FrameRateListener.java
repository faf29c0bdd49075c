/*
 * Estimates a video's frame rate from the spacing of rendered frames and reports it to the display
 * matcher. Each frame callback feeds its timestamp into the tracker's window, which is cleared
 * when the tracker's mode id changes. After 12 accepted intervals it takes the median, averages
 * the intervals near it, converts the mean to frames per second and snaps it to a common rate. A
 * result switches the tracker off and is posted to the matcher's handler as a FrameRateRunnable
 * carrying the mode id.
 */
package unnamed;

import android.media.MediaFormat;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.video.VideoFrameMetadataListener;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.Pair;

import unnamed.FrameRateTracker.FrameWindow;

public final class FrameRateListener implements VideoFrameMetadataListener
{
    public final LiveStreamPlayer player;

    public FrameRateListener(LiveStreamPlayer player)
    {
        this.player = player;
    }

    @Override
    public final void onVideoFrameAboutToBeRendered(long index, long time, Format dims, MediaFormat keyframe)
    {
        LiveStreamPlayer player = this.player;
        // Throws NullPointerException at once when the format is null.
        dims.getClass();
        FrameRateMatcher matcher = player.displayMonitor;
        FrameRateTracker tracker = matcher.tracker;
        Pair<Integer, Float> detected = null;
        // Only an active tracker collects samples; once it reports a rate, this listener takes no
        // more samples while it stays inactive.
        if (tracker.active)
        {
            int id = tracker.modeId;
            // A new mode id clears the window; Long.MIN_VALUE marks that no previous frame is
            // stored, so the next frame only records its timestamp.
            if (id != tracker.lastModeId)
            {
                FrameWindow resetWindow = tracker.window;
                resetWindow.count = 0;
                resetWindow.lastTimestamp = Long.MIN_VALUE;
                tracker.lastModeId = id;
            }
            FrameWindow window = tracker.window;
            // The first callback argument serves as the frame timestamp.
            long ts = index;
            long[] samples = (long[]) window.intervals;
            long prevTs = window.lastTimestamp;
            window.lastTimestamp = ts;
            Float fps = null;
            // Once 12 intervals are stored no more are taken, even if no rate came out, until a
            // mode id change resets the count.
            if (prevTs != Long.MIN_VALUE && window.count < 12)
            {
                long dt = ts - prevTs;
                // With the 1E06 divisor below, accepted gaps of 10000 to 125000 correspond to 100
                // down to 8 frames per second; other gaps are dropped, though the stored timestamp
                // still advances.
                if (dt >= 10000L && dt <= 125000L)
                {
                    int count = window.count;
                    window.count = count + 1;
                    samples[count] = dt;
                    if (window.count >= 12)
                    {
                        long[] sorted;
                        if (samples.length == 0)
                        {
                            sorted = samples;
                        }
                        else
                        {
                            sorted = Arrays.copyOf(samples, samples.length);
                            if (sorted.length > 1)
                                Arrays.sort(sorted);
                        }
                        // With 12 sorted samples, index 6 is the upper of the two middle values.
                        double median = sorted[6];
                        ArrayList<Long> closeSamples = new ArrayList<>();
                        for (long sample : samples)
                            if (Math.abs(sample - median) <= 0.25 * median)
                                closeSamples.add(Long.valueOf(sample));
                        // At least 6 of the 12 intervals must lie within 25% of the median;
                        // otherwise no rate is reported for this window.
                        if (closeSamples.size() >= 6)
                        {
                            double sum = 0.0;
                            int n = 0;
                            for (Number sample : closeSamples)
                            {
                                sum += (double) sample.longValue();
                                if (++n < 0)
                                {
                                    throw new ArithmeticException("Count overflow has happened.");
                                }
                            }
                            // Turns the mean interval into a rate, for example a mean of 40000
                            // gives 1E06 / 40000 = 25.0 frames per second.
                            float measured = (float) (1E06 / (n == 0 ? Double.NaN : sum / n));
                            // snap to the nearest common rate when it is within 0.04%
                            float[] rates = FrameWindow.commonRates;
                            // Scans all 13 entries, indices 0 to 12, keeping the first nearest one
                            // when two are equally close.
                            float closest = rates[0];
                            float distance = Math.abs(closest - measured);
                            int i = 1;
                            while (true)
                            {
                                float rate = rates[i];
                                float rateDistance = Math.abs(rate - measured);
                                if (Float.compare(distance, rateDistance) > 0)
                                {
                                    closest = rate;
                                    distance = rateDistance;
                                }
                                if (i == 12)
                                    break;
                                i++;
                            }
                            // If the nearest common rate were 25, a measured 25.005 (relative gap
                            // 0.0002) would snap to 25, while 25.02 (0.0008) would be kept as
                            // measured.
                            fps = Math.abs(closest - measured) / closest <= 0.0004F ? closest : measured;
                        }
                    }
                }
            }
            if (fps != null)
            {
                // The tracker is switched off only if its mode id still equals the one read at the
                // start of this call.
                if (tracker.modeId == id)
                    tracker.active = false;
                detected = new Pair<>(id, fps);
            }
        }
        if (detected == null)
            return;
        int modeId = ((Number) detected.getFirst()).intValue();
        float fps = ((Number) detected.getSecond()).floatValue();
        // The result is applied on the handler's thread rather than inside the render callback.
        matcher.handler.post((Runnable)(new FrameRateRunnable(modeId, matcher, fps)));
    }
}
