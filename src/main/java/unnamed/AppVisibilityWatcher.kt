/*
 * Counts the app's started activities through the application's lifecycle callbacks and calls
 * onChange when the count crosses zero in either direction. The watcher registers itself at
 * construction and stays registered until stop.
 */
package unnamed

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle

/** Whether one of the app's activities is started; [onChange] is called when that flips. */
class AppVisibilityWatcher(context: Context, private val onChange: () -> Unit) : Application.ActivityLifecycleCallbacks {
  @JvmField val app = context.applicationContext as Application
  // An activity already started before the watcher came counts from the process's importance.
  private var started = ActivityManager.RunningAppProcessInfo().let {
    ActivityManager.getMyMemoryState(it)
    // Lower importance numbers mean more important, so a foreground process (100) passes the
    // visible test (200) and seeds the count at 1.
    if (it.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) 1 else 0
  }

  val isVisible: Boolean
    get() = started > 0

  init {
    app.registerActivityLifecycleCallbacks(this)
  }

  fun stop() = app.unregisterActivityLifecycleCallbacks(this)

  override fun onActivityStarted(activity: Activity) {
    // Only the step from 0 to 1 reports; a second started activity changes nothing visible.
    if (started++ == 0) onChange()
  }

  override fun onActivityStopped(activity: Activity) {
    // The guard keeps the count at zero when a stop arrives that was never counted, so onChange
    // fires only on a real drop from 1 to 0.
    if (started > 0 && --started == 0) onChange()
  }

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

  override fun onActivityResumed(activity: Activity) {}

  override fun onActivityPaused(activity: Activity) {}

  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

  override fun onActivityDestroyed(activity: Activity) {}
}
