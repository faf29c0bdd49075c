/*
 * Checks under Robolectric that LegatoPip reports whether it could set picture-in-picture
 * parameters, based on the device's features. It also checks that mode changes and broadcast
 * button presses reach JavaScript as events. Each test drives its own Host through call and
 * takeEvents.
 */
package unnamed

import android.content.Intent
import android.content.res.Configuration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.legato.app.Host

@RunWith(RobolectricTestRunner::class)
class PipModuleTest {
  private val host = Host()

  /**
   * Sets both features on the shadow package manager; each call overwrites the last, so one test
   * can turn the device into each kind in turn.
   */
  private fun feature(pip: Boolean, leanback: Boolean) = shadowOf(host.app.packageManager).run {
    setSystemFeature("android.software.picture_in_picture", pip)
    setSystemFeature("android.software.leanback", leanback)
  }

  @Test
  fun updateSetsParamsOnlyWherePipIsSupported() {
    feature(pip = true, leanback = false)
    assertEquals(true, host.call("LegatoPip", "update", true, 16, 9, listOf("play"), listOf("Play")))
    feature(pip = false, leanback = false)
    assertEquals(false, host.call("LegatoPip", "update", true, 16, 9, listOf("play"), listOf("Play")))
    // A TV counts as unsupported even with the feature.
    feature(pip = true, leanback = true)
    assertEquals(false, host.call("LegatoPip", "update", true, 16, 9, listOf("play"), listOf("Play")))
  }

  @Test
  fun pipModeAndButtonsReachJavaScript() {
    val activity = host.activity.get()
    // Clears events queued while the activity started, so only the ones caused below are compared.
    host.takeEvents()
    activity.onPictureInPictureModeChanged(true, Configuration())
    assertEquals(true, host.call("LegatoPip", "inPip"))
    host.app.sendBroadcast(Intent(PipActionHandler.ACTION).setPackage(host.app.packageName).putExtra("id", "pause"))
    // The broadcast is delivered on the main looper, so its onPipAction event appears only after
    // the looper is idled.
    shadowOf(android.os.Looper.getMainLooper()).idle()
    assertEquals(
      listOf("LegatoPip.onPipMode" to mapOf("inPip" to true), "LegatoPip.onPipAction" to mapOf("id" to "pause")),
      host.takeEvents()
    )
  }
}
