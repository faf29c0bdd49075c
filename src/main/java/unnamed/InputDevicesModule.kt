/*
 * Reports the non-virtual input devices to JavaScript as maps, on demand through "devices" and as
 * "onInputDevices" events. Starting observation builds a DeviceListenerHost with the main-thread
 * handler and a runnable that emits a fresh list, and stopping observation disposes it.
 */
package unnamed

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.InputDevice
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class InputDevicesModule : Module() {
  private val mainHandler = Handler(Looper.getMainLooper())
  lateinit var definition: DeviceListenerHost
  /**
   * Each run re-reads every device, so each event carries a full snapshot rather than a change.
   */
  private val deviceObserver = Runnable {
    sendEvent("onInputDevices", mapOf("devices" to getInputDevices()))
  }

  override fun definition() = ModuleDefinition {
    Name("LegatoInput")

    Events("onInputDevices")

    Function<Any>("devices") {
      getInputDevices()
    }

    OnStartObserving {
      definition = DeviceListenerHost(appContext.reactContext, mainHandler, deviceObserver)
    }

    // Relies on OnStartObserving having already set the host.
    OnStopObserving {
      definition.dispose()
    }
  }

  companion object {
    @JvmStatic
    fun getInputDevices(): List<Map<String, Any>> =
      InputDevice.getDeviceIds().asIterable().mapNotNull { id ->
        val device = InputDevice.getDevice(id)
        if (device == null || device.isVirtual) {
          return@mapNotNull null
        }
        // hasKeys returns one flag per KEYS entry, in the same order, so the filter below pairs
        // them by index.
        val hasKeys = device.hasKeys(*KeyPressObserver.KEYS)
        // Keep only the key codes the device reports as present
        val keyCodes =
          KeyPressObserver.KEYS.filterIndexed { i, _ ->
            hasKeys.getOrElse(i) { false }
          }
        mapOf(
          "id" to device.id,
          "name" to device.name,
          "vendor" to device.vendorId,
          "product" to device.productId,
          "external" to
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
              // Before Q, isExternal is not available, so every non-virtual device is reported as
              // external.
              device.isExternal
            } else {
              true
            }),
          "dpad" to device.supportsSource(InputDevice.SOURCE_DPAD),
          "keyCodes" to keyCodes
        )
      }
  }
}
