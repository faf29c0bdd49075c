/*
 * Holds a platform call that exists only from API level R, so callers must check the SDK version
 * before using it.
 */
package unnamed

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.os.Build
import androidx.annotation.RequiresApi

object PlatformCompat {
  // Every recorded exit of this package, newest first.
  @JvmStatic
  @RequiresApi(Build.VERSION_CODES.R)
  fun historicalExitReasons(am: ActivityManager): List<ApplicationExitInfo> =
    am.getHistoricalProcessExitReasons(null, 0, 0)
}
