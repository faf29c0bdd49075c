/*
 * Checks how the activity's dispatchKeyEvent hands keys to KeyEventEmitter, which forwards remote
 * keys to JavaScript as "legatoKey" events and records the last event and its repeat count. The
 * return value of dispatchKeyEvent shows whether the key was consumed or left to go on. Emitted
 * events are compared with their timestamp removed. A second case clears the React host's context
 * by reflection, to show that keys are still recorded while nothing is sent.
 */
package unnamed

import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.legato.app.Host

@RunWith(RobolectricTestRunner::class)
class KeyEventEmitterTest {
  private val host = Host()
  private val activity = host.activity.get()

  /**
   * Builds a key event from device 7, with zero times, meta state, scan code and flags; repeat
   * sets the repeat count, so the device id matches the "deviceId" expected in legatoKey.
   */
  private fun key(action: Int, code: Int, repeat: Int = 0) = KeyEvent(0L, 0L, action, code, repeat, 0, 7, 0, 0)

  /**
   * Checks that each event carries a Double "at" field, then drops it so the rest can be compared
   * exactly.
   */
  private fun sent() = host.takeEvents().map { (name, body) ->
    val map = body as Map<*, *>
    assertTrue(map["at"] is Double)
    name to map.filterKeys { it != "at" }
  }

  private fun legatoKey(code: Int, action: Int) =
    "legatoKey" to mapOf("keyCode" to code, "action" to action, "flags" to 0, "deviceId" to 7)

  @Test
  fun remoteKeysReachJavaScriptAndTheArrowsStayThere() {
    host.takeEvents()
    assertTrue(activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)))
    // Not a remote key: left to the system.
    assertFalse(activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
    val repeat = key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 3)
    assertTrue(activity.dispatchKeyEvent(repeat))
    assertSame(repeat, KeyEventEmitter.lastKeyEvent)
    // The repeat count 3 of the held key is kept as lastKeyCount.
    assertEquals(3, KeyEventEmitter.lastKeyCount)
    // A remote key that goes on to the views as well.
    assertFalse(activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)))
    // Three events are expected: volume-up sent nothing, the held up-arrow sent a second down, and
    // enter was sent even though dispatch returned false.
    assertEquals(
      listOf(legatoKey(19, KeyEvent.ACTION_DOWN), legatoKey(19, KeyEvent.ACTION_DOWN), legatoKey(66, KeyEvent.ACTION_UP)),
      sent()
    )
  }

  @Test
  fun nothingIsSentWhileTheHostHasNoContext() {
    host.takeEvents()
    // The host between two React instances.
    val reactHost = host.app.reactHost.value
    val field = reactHost.javaClass.getDeclaredField("reactContext").apply { isAccessible = true }
    val context = field.get(reactHost)
    // Nulls the host's reactContext so the emitter finds no context; it is put back before the
    // events are read.
    field.set(reactHost, null)
    val left = key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)
    assertTrue(activity.dispatchKeyEvent(left))
    field.set(reactHost, context)
    assertEquals(emptyList<Any>(), host.takeEvents())
    // The key is still recorded as the last event even though nothing was sent for it.
    assertSame(left, KeyEventEmitter.lastKeyEvent)
  }
}
