// Stand-ins for expo-modules-core's ExpoModulesPackage and NativeModulesProxy: the package that
// brings the Expo modules into React Native, and the native module through which JavaScript
// reaches them.
package expo.modules.adapters.react

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.Module

/**
 * Only holds the AppContext; expo-modules-core's proxy also serves JavaScript the modules'
 * constants and calls.
 */
class NativeModulesProxy(val appContext: AppContext) : NativeModule {
  override fun getName() = "NativeUnimoduleProxy"
}

class ExpoModulesPackage(private val modules: List<Class<out Module>>) : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    val appContext = AppContext(reactContext, modules)
    reactContext.userLeaveHintListeners += appContext::onUserLeaveHint
    return listOf(NativeModulesProxy(appContext))
  }
}
