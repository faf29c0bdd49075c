// Stand-in for expo-modules-core's permissions interfaces: Permissions, its result listener,
// PermissionsResponse and PermissionsStatus.
package expo.modules.interfaces.permissions

interface Permissions {
  fun hasGrantedPermissions(vararg permissions: String): Boolean

  fun askForPermissions(response: PermissionsResponseListener, vararg permissions: String)
}

fun interface PermissionsResponseListener {
  fun onResult(result: Map<String, PermissionsResponse>)
}

/**
 * expo-modules-core's PermissionsResponse also has canAskAgain, and its PermissionsStatus also has
 * UNDETERMINED.
 */
data class PermissionsResponse(val status: PermissionsStatus)

enum class PermissionsStatus { GRANTED, DENIED }
