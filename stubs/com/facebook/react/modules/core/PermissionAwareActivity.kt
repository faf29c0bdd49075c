// Stand-in for React Native's PermissionAwareActivity and PermissionListener: an activity that
// asks for permissions and hands the answer to a listener.
package com.facebook.react.modules.core

/**
 * React Native's interface also declares checkPermission, checkSelfPermission and
 * shouldShowRequestPermissionRationale; this one declares only requestPermissions.
 */
interface PermissionAwareActivity {
  fun requestPermissions(permissions: Array<String>, requestCode: Int, listener: PermissionListener?)
}

fun interface PermissionListener {
  fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean
}
