// Stand-ins for React Native's ReactHost, ReactApplication, ReactPackage and ReactActivity. The
// JavaScript engine can't run here, so the host only starts the React context, creates the
// packages' native modules and forwards the activity's lifecycle and permission answers.
package com.facebook.react

import android.app.Activity
import android.os.Bundle
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener

interface ReactHost {
  val currentReactContext: ReactContext?

  fun onHostResume(activity: Activity?)

  fun onHostPause(activity: Activity?)

  fun onHostDestroy(activity: Activity?)

  fun onUserLeaveHint(activity: Activity?)
}

interface ReactApplication {
  val reactHost: ReactHost?
}

interface ReactPackage {
  fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
}

abstract class ReactActivity : Activity(), PermissionAwareActivity {
  protected open fun getMainComponentName(): String? = null

  private var permissionListener: PermissionListener? = null

  private val host: ReactHost?
    get() = (application as? ReactApplication)?.reactHost

  override fun onCreate(savedInstanceState: Bundle?) {
    // Saved state is dropped here; React Native's ReactActivity passes it on to Activity.onCreate.
    super.onCreate(null)
  }

  override fun onResume() {
    super.onResume()
    host?.onHostResume(this)
  }

  override fun onPause() {
    super.onPause()
    host?.onHostPause(this)
  }

  override fun onUserLeaveHint() {
    super.onUserLeaveHint()
    host?.onUserLeaveHint(this)
  }

  override fun onDestroy() {
    super.onDestroy()
    host?.onHostDestroy(this)
  }

  override fun requestPermissions(permissions: Array<String>, requestCode: Int, listener: PermissionListener?) {
    permissionListener = listener
    requestPermissions(permissions, requestCode)
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // The listener is called at once here; React Native's ReactActivity holds the answer until the
    // activity next resumes.
    if (permissionListener?.onRequestPermissionsResult(requestCode, permissions, grantResults) == true) permissionListener = null
  }
}
