/*
 * Exercises the LegatoCrash module's exit reporting against exits added to a shadowed
 * ActivityManager, and its crash log in the app's files folder. take returns the exits recorded
 * after a stored mark and then moves the mark past them, so each exit is reported once. discard
 * moves the mark without reporting anything.
 */
package unnamed

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder
import tv.legato.app.Host
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LegatoCrashModuleTest {
  private val host = Host()
  private val activityManager = shadowOf(host.app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)

  /**
   * Registers an exit for this app's process with the given reason and a timestamp in
   * milliseconds.
   */
  private fun exit(reason: Int, at: Long) = activityManager.addApplicationExitInfo(
    ApplicationExitInfoBuilder.newBuilder().setReason(reason).setTimestamp(at)
      .setProcessName(host.app.packageName).setDescription("exit $reason").build()
  )

  private fun kinds(result: Any?) = (result as List<*>).map { (it as ExitRecord).kind }

  @Test
  fun takeReportsCrashesAfterTheMarkOnce() {
    exit(ApplicationExitInfo.REASON_CRASH, 1_000)
    // The first start only sets the mark, so an older exit is never reported.
    assertEquals(emptyList<Any>(), host.call("LegatoCrash", "take"))
    val now = System.currentTimeMillis()
    exit(ApplicationExitInfo.REASON_CRASH, now + 1_000)
    exit(ApplicationExitInfo.REASON_LOW_MEMORY, now + 2_000)
    exit(ApplicationExitInfo.REASON_CRASH_NATIVE, now + 3_000)
    // The low-memory exit is not reported, and the two crashes come newest first: now + 3000
    // before now + 1000.
    assertEquals(listOf("crash_native", "crash"), kinds(host.call("LegatoCrash", "take")))
    // A second take finds nothing, because the previous one moved the mark past these exits.
    assertEquals(emptyList<Any>(), host.call("LegatoCrash", "take"))
  }

  @Test
  fun discardMovesTheMarkPastNewExits() {
    host.call("LegatoCrash", "take")
    // The exit is stamped a second into the future so it lies after the mark set by the take
    // above.
    exit(ApplicationExitInfo.REASON_ANR, System.currentTimeMillis() + 1_000)
    host.call("LegatoCrash", "discard")
    assertEquals(emptyList<Any>(), host.call("LegatoCrash", "take"))
  }

  @Test
  fun recordFatalAppendsToTheCrashLog() {
    host.call("LegatoCrash", "recordFatal", "first")
    host.call("LegatoCrash", "recordFatal", "second")
    val lines = File(host.app.filesDir, "legato-crash").readLines()
    assertEquals(2, lines.size)
    // Each line ends with a tab and the message, in call order; what comes before the tab is not
    // checked.
    assertTrue(lines[0].endsWith("\tfirst") && lines[1].endsWith("\tsecond"))
  }
}
