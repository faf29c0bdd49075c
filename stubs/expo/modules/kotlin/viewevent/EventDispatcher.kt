// Stand-in for expo-modules-core's view events: `val onX by EventDispatcher()` in an ExpoView,
// then `onX(mapOf(...))` sends the event to the host.
@file:Suppress("FunctionName")

package expo.modules.kotlin.viewevent

import expo.modules.kotlin.views.ExpoView
import kotlin.reflect.KProperty

class ViewEventCallback(private val name: String, private val view: ExpoView) {
  operator fun invoke(arg: Map<String, Any?>) = view.appContext.emitView(view, name, arg)
}

class ViewEventDelegate {
  /**
   * Only ExpoView owners here; expo-modules-core's delegate accepts any View.
   */
  operator fun getValue(thisRef: ExpoView, property: KProperty<*>) = ViewEventCallback(property.name, thisRef)
}

fun EventDispatcher() = ViewEventDelegate()
