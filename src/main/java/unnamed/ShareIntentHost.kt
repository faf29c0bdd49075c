/*
 * Registers an Expo module with two JavaScript functions. Both hand the work to ShareTargetQuery,
 * which receives this module and a kind (0 for displayName, 1 for capabilities) and is invoked
 * with the call's arguments as an array.
 */
package unnamed

import android.content.Intent
import android.content.pm.PackageManager
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * The "LegatoShare" module: "displayName" names a content: document, and "capabilities" tells
 * whether a document can be opened, a folder picked and plain text shared (ShareTargetQuery).
 */
class ShareIntentHost : Module() {
  override fun definition() = ModuleDefinition {
    Name("LegatoShare")

    // The uri string is the only element of the argument array.
    Function("displayName") { uri: String ->
      ShareTargetQuery(this@ShareIntentHost, 0).invoke(arrayOf<Any?>(uri))
    }

    Function<Any?>("capabilities") {
      ShareTargetQuery(this@ShareIntentHost, 1).invoke(arrayOf<Any?>())
    }
  }

  // The activities that answer intent, none without a package manager.
  fun queryIntents(packageManager: PackageManager?, intent: Intent): List<ShareActivityInfo> =
    packageManager?.queryIntentActivities(intent, 0)?.map { ShareActivityInfo(it.activityInfo.packageName, it.activityInfo.name) } ?: emptyList()
}
