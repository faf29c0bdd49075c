// Stand-in for React Native's ReactHostImpl: see ReactHost.kt.
package com.facebook.react.runtime

import android.app.Activity
import android.content.Context
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext

class ReactHostImpl(context: Context, packages: List<ReactPackage>) : ReactHost {
  private val reactContext = ReactApplicationContext(context.applicationContext)

  init {
    packages.forEach { pkg -> pkg.createNativeModules(reactContext).forEach { reactContext.nativeModules[it.getName()] = it } }
  }

  /**
   * Never null here; React Native's ReactHostImpl gives null until its React instance has started.
   */
  override val currentReactContext: ReactContext
    get() = reactContext

  override fun onHostResume(activity: Activity?) = reactContext.onHostResume(activity)

  override fun onHostPause(activity: Activity?) = reactContext.onHostPause()

  override fun onHostDestroy(activity: Activity?) = reactContext.onHostDestroy()

  override fun onUserLeaveHint(activity: Activity?) {
    reactContext.userLeaveHintListeners.forEach { it() }
  }
}
