/*
 * Drives the LegatoInput module through a Robolectric host against a shadowed InputManager.
 * Devices registered on the shadow are read back through the module's "devices" call. The change
 * path is exercised by calling the module's device-added callback by hand after startObserving,
 * because the shadow does not raise it. Pending events are drained first, so only the one
 * notification the new device causes is asserted.
 */
package unnamed

import android.content.Context
import android.hardware.input.InputManager
import android.view.InputDevice
import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.legato.app.Host

@RunWith(RobolectricTestRunner::class)
class InputDevicesModuleTest {
  private val host = Host()
  private val inputManager = shadowOf(host.app.getSystemService(Context.INPUT_SERVICE) as InputManager)

  private fun device(id: Int, name: String) =
    InputDevice.Builder().setId(id).setName(name).setSources(InputDevice.SOURCE_DPAD).build()

  /**
   * Reduces the module's list of device maps to their "name" entries, so filtering and order can
   * be compared as plain strings.
   */
  private fun names(devices: Any?) = (devices as List<*>).map { (it as Map<*, *>)["name"] }

  @Test
  fun devicesListsOnlyRealDevicesAndReportsChangesWhileObserved() {
    // The device with id -1 must not appear in the result; only the one with id 3 is listed.
    inputManager.addInputDevice(device(-1, "virtual"))
    inputManager.addInputDevice(device(3, "remote"))
    inputManager.addInputDeviceKeys(3, intArrayOf(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_ENTER))
    val devices = host.call("LegatoInput", "devices") as List<*>
    assertEquals(listOf("remote"), names(devices))
    // Key codes come back as the numeric KeyEvent constants: DPAD_UP is 19 and ENTER is 66.
    assertEquals(listOf(19, 66), (devices[0] as Map<*, *>)["keyCodes"])

    host.call("LegatoInput", "startObserving")
    // Discards whatever startObserving emitted, so the single() below sees only the event caused
    // by the new device.
    host.takeEvents()
    inputManager.addInputDevice(device(4, "keyboard"))
    // The system's callback for the new device.
    val module = host.expo.modules.getValue("LegatoInput").first as InputDevicesModule
    module.definition.onInputDeviceAdded(4)
    val (event, body) = host.takeEvents().single()
    assertEquals("LegatoInput.onInputDevices", event)
    assertEquals(listOf("remote", "keyboard"), names((body as Map<*, *>)["devices"]))
    host.call("LegatoInput", "stopObserving")
  }
}
