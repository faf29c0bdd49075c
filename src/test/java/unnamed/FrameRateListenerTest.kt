/*
 * Feeds synthetic render times to FrameRateListener and reads back the stream rate it stores on
 * the engine's display monitor. measured resets the monitor's frame-rate state and tracker to a
 * new generation before each sequence, so one test can check several streams in turn.
 */
package unnamed

import android.os.Looper
import androidx.media3.common.Format
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.legato.app.Host

@RunWith(RobolectricTestRunner::class)
class FrameRateListenerTest {
  private val host = Host().apply { call("LegatoExoPlayer", "configure", mapOf<String, Any>()) }
  /**
   * Set only once the configure call in host's initializer has run, so this property must follow
   * that one.
   */
  private val engine = LegatoEngineHolder.engine!!
  private var generation = 0

  @After
  fun close() {
    host.call("LegatoExoPlayer", "close")
  }

  /** The rate the matcher hears from frames [intervalsUs] apart, as a new stream's. */
  private fun measured(vararg intervalsUs: Long): Float? {
    val matcher = engine.displayMonitor
    generation++
    matcher.frameRateState.generation = generation
    matcher.frameRateState.fpsReported = false
    matcher.frameRateState.streamFps = null
    matcher.tracker.modeId = generation
    matcher.tracker.active = true
    val listener = FrameRateListener(engine)
    var time = 0L
    // The first frame is at time 0 and each interval adds one more, so twelve intervals mean
    // thirteen frames.
    listener.onVideoFrameAboutToBeRendered(time, 0L, Format.Builder().build(), null)
    for (interval in intervalsUs) {
      time += interval
      listener.onVideoFrameAboutToBeRendered(time, 0L, Format.Builder().build(), null)
    }
    // Work the listener posts to the main looper runs before streamFps is read.
    shadowOf(Looper.getMainLooper()).idle()
    return matcher.frameRateState.streamFps
  }

  @Test
  fun twelveIntervalsGiveTheRateSnappedToACommonOneWhenClose() {
    // 40 ms with ±2 ms of jitter is 25 fps.
    assertEquals(25f, measured(*LongArray(12) { if (it % 2 == 0) 38_000L else 42_000L }))
    // 33.356 ms is 29.98 fps, within 0.04 % of 29.97.
    assertEquals(29.97003f, measured(*LongArray(12) { 33_356L }))
    // 38.5 ms is 25.97 fps, near no common rate.
    assertEquals(25.974026f, measured(*LongArray(12) { 38_500L })!!, 0.0001f)
    // Eleven intervals aren't enough, and gaps outside 10 to 125 ms don't count.
    assertNull(measured(*LongArray(11) { 40_000L }))
    // Only the six 40 ms gaps count here, fewer than the twelve a rate needs.
    assertNull(measured(*LongArray(12) { if (it % 2 == 0) 40_000L else 200_000L }))
    // Fewer than half the intervals near the median: no rate.
    assertNull(measured(*LongArray(12) { longArrayOf(20_000L, 40_000L, 80_000L)[it % 3] }))
  }
}
