/*
 * Sends broadcasts to StyleDebugReceiver and reads the subtitle view's look back through
 * DisplayDevice.subtitles. The host mounts the player view when it is built, so there is exactly
 * one subtitle view to read, and close tears the activity down after each test. A broadcast can
 * set a look from extras, the system's caption look, or a timed cycle of looks.
 */
package unnamed

import android.content.Intent
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.legato.app.DisplayDevice
import tv.legato.app.Host
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StyleDebugReceiverTest {
  private val host = Host().apply { mount("LegatoExoPlayer") }

  @After
  fun close() {
    // Its view goes, and with it the view the surface was over.
    host.activity.pause().stop().destroy()
  }

  /** What adb's `am broadcast -n tv.legato.app/unnamed.StyleDebugReceiver` sends. */
  private fun broadcast(extras: Intent.() -> Unit): Map<String, Any?> {
    host.app.sendBroadcast(Intent().setClassName(host.app, "unnamed.StyleDebugReceiver").apply(extras))
    // The receiver runs on the main looper, so the looper is idled before the view is read.
    shadowOf(Looper.getMainLooper()).idle()
    return DisplayDevice.subtitles(host.activity.get()).single()
  }

  @Test
  fun theBroadcastSetsALookTheSystemsOrACycle() {
    val shown = broadcast { putExtra("size", 2f).putExtra("colour", "#00FF00").putExtra("bg", "outline") }
    assertEquals(listOf("#FF00FF00", 1, "#FF000000", 0.05f), listOf(shown["colour"], shown["edge"], shown["edgeColour"], shown["bottomPadding"]))
    // A size of 2 doubles the default text fraction: 2 × 0.0533 = 0.1066, and the system look
    // below uses 0.0533.
    assertEquals(0.1066f, shown["textSize"] as Float, 1e-6f)
    // The system's caption settings: media3's default look while captions are off.
    val system = broadcast { putExtra("system", true) }
    assertEquals(listOf("#FFFFFFFF", "#FF000000", 0.0533f), listOf(system["colour"], system["box"], system["textSize"]))
    // A cycle of two, 20 ms apart, ends on the second look (yellow on a box).
    broadcast { putExtra("cycle", 2).putExtra("everyMs", 20) }
    // 40 ms of looper time covers both 20 ms steps of the cycle.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40))
    assertEquals("#FFFFFF00", DisplayDevice.subtitles(host.activity.get()).single()["colour"])
  }
}
