// Stand-in for expo-modules-core's PermissionsService: checks permissions against the app's
// context and asks for them through the current activity, a PermissionAwareActivity.
package expo.modules.adapters.react.permissions

import android.content.pm.PackageManager
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.PermissionAwareActivity
import expo.modules.interfaces.permissions.Permissions
import expo.modules.interfaces.permissions.PermissionsResponse
import expo.modules.interfaces.permissions.PermissionsResponseListener
import expo.modules.interfaces.permissions.PermissionsStatus

class PermissionsService(private val context: ReactContext) : Permissions {
  override fun hasGrantedPermissions(vararg permissions: String) =
    permissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

  override fun askForPermissions(response: PermissionsResponseListener, vararg permissions: String) {
    val activity = context.currentActivity as? PermissionAwareActivity ?: throw IllegalStateException("No activity to ask for permissions")
    activity.requestPermissions(arrayOf(*permissions), 13) { _, names, results ->
      val granted = { i: Int -> if (results[i] == PackageManager.PERMISSION_GRANTED) PermissionsStatus.GRANTED else PermissionsStatus.DENIED }
      // Answers carry only granted or denied; expo-modules-core's PermissionsService also reports
      // whether the app may ask again.
      response.onResult(names.indices.associate { names[it] to PermissionsResponse(granted(it)) })
      true
    }
  }
}
