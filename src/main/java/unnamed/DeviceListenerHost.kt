/*
 * The listener registers itself at construction with callbacks on the given handler, and all three
 * callbacks run the same onChange, ignoring the device id. A null context or a missing input
 * service leaves inputManager null, so registration and dispose then do nothing.
 */
package unnamed

import android.content.Context
import android.hardware.input.InputManager
import android.os.Handler

// Runs onChange on the handler whenever an input device is added, changed or removed, until
// dispose.
class DeviceListenerHost(context: Context?, handler: Handler, private val onChange: Runnable) :
  InputManager.InputDeviceListener {
  private val inputManager = context?.getSystemService(Context.INPUT_SERVICE) as? InputManager

  init {
    inputManager?.registerInputDeviceListener(this, handler)
  }

  override fun onInputDeviceAdded(deviceId: Int) = onChange.run()

  override fun onInputDeviceChanged(deviceId: Int) = onChange.run()

  override fun onInputDeviceRemoved(deviceId: Int) = onChange.run()

  fun dispose() {
    inputManager?.unregisterInputDeviceListener(this)
  }
}
