/*
 * Checks that the activity's splash exit listener resets the status bar colour to the theme's
 * value and hides the splash view. The test fakes an API level below 33 and paints the bar red
 * first, so a matching colour afterward shows the listener restored it.
 */
package unnamed

import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.window.SplashScreenView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import tv.legato.app.Host

@RunWith(RobolectricTestRunner::class)
class SplashExitListenerTest {
  private val host = Host()
  private val activity = host.activity.get()

  @Test
  fun theSplashExitRestoresTheBarsAndRemovesTheSplash() {
    // The bars are restored below API 33 only.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
    activity.window.statusBarColor = Color.RED
    val splash = SplashScreenView.Builder(activity).build()
    activity.splashExit.onSplashScreenExit(splash)
    val theme = TypedValue().also { activity.theme.resolveAttribute(android.R.attr.statusBarColor, it, true) }
    assertEquals(theme.data, activity.window.statusBarColor)
    assertEquals(View.GONE, splash.visibility)
  }
}
