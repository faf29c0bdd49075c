// Stand-in for React Native's ReactContext and ReactApplicationContext: the current activity,
// host lifecycle listeners, native modules by name, and device events handed to the host.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import java.util.concurrent.CopyOnWriteArrayList

open class ReactContext(base: Context) : ContextWrapper(base) {
  var currentActivity: Activity? = null
  private val lifecycleListeners = CopyOnWriteArrayList<LifecycleEventListener>()
  internal val nativeModules = linkedMapOf<String, NativeModule>()
  val userLeaveHintListeners = CopyOnWriteArrayList<() -> Unit>()

  /** The host's ear for device events: event name, data. */
  var deviceEventListener: ((String, Any?) -> Unit)? = null

  fun addLifecycleEventListener(listener: LifecycleEventListener) {
    // Here a listener added while the host is already resumed isn't told so; React Native's
    // ReactContext then calls its onHostResume.
    lifecycleListeners += listener
  }

  fun getNativeModule(name: String): NativeModule? = nativeModules[name]

  fun emitDeviceEvent(eventName: String, data: Any?) {
    deviceEventListener?.invoke(eventName, data)
  }

  fun onHostResume(activity: Activity?) {
    currentActivity = activity
    lifecycleListeners.forEach { it.onHostResume() }
  }

  fun onHostPause() = lifecycleListeners.forEach { it.onHostPause() }

  fun onHostDestroy() {
    lifecycleListeners.forEach { it.onHostDestroy() }
    currentActivity = null
  }
}

class ReactApplicationContext(base: Context) : ReactContext(base)

interface LifecycleEventListener {
  fun onHostResume()

  fun onHostPause()

  fun onHostDestroy()
}

interface NativeModule {
  fun getName(): String
}
