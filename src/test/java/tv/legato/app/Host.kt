/*
 * Boots MainActivity through Robolectric's lifecycle, then reaches the React context and Expo's
 * AppContext through the application so it can call modules as JavaScript would. Work posted to
 * the main looper runs only when a method here idles it, so call, await, pass and
 * answerPermissions pump the looper while real time passes for background threads. Module and
 * device events go into one list, under a lock shared with takeEvents, which drains it.
 */
package tv.legato.app

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.facebook.react.bridge.ReactContext
import expo.modules.adapters.react.NativeModulesProxy
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.PromiseImpl
import expo.modules.kotlin.exception.CodedException
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import java.time.Duration

/** Starts the app as the launcher does and plays the JavaScript's part: calls and events. */
class Host {
  /**
   * setup takes the activity through create, start and resume and makes it visible.
   */
  val activity: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
  val app = activity.get().application as MainApplication
  /**
   * The non-null assertion requires the React context to be ready by the end of setup.
   */
  val react: ReactContext = app.reactHost.value.currentReactContext!!
  val expo: AppContext = (react.getNativeModule("NativeUnimoduleProxy") as NativeModulesProxy).appContext
  val events = mutableListOf<Pair<String, Any?>>()

  init {
    // Module events are keyed "Module.name", while device events keep their bare name.
    expo.eventListener = { module, name, body -> synchronized(events) { events += "$module.$name" to body } }
    react.deviceEventListener = { name, body -> synchronized(events) { events += name to body } }
  }

  /** Calls as JavaScript does and waits for the promise; a rejection throws. */
  fun call(module: String, function: String, vararg args: Any?, timeoutMs: Long = 10_000): Any? {
    // Uses a 10-second default; an unsettled promise becomes ERR_TIMEOUT, and a rejection is
    // rethrown under its own code, which CallsExample catches.
    val promise = await(start(module, function, *args), timeoutMs)
    if (!promise.settled) throw CodedException("ERR_TIMEOUT", "$module.$function did not settle", null)
    promise.code?.let { throw CodedException(it, promise.message, null) }
    return promise.value
  }

  /** Lets the main looper run until [promise] settles or [timeoutMs] pass. */
  fun await(promise: PromiseImpl, timeoutMs: Long = 10_000): PromiseImpl {
    val end = System.currentTimeMillis() + timeoutMs
    // Each round idles the main looper and sleeps 2 ms so background threads can post; the final
    // idle runs whatever the settlement itself posted.
    while (!promise.settled && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(2)
    }
    shadowOf(Looper.getMainLooper()).idle()
    return promise
  }

  /** Calls as JavaScript does without awaiting: the promise settles later. */
  fun start(module: String, function: String, vararg args: Any?): PromiseImpl =
    PromiseImpl().also { expo.call(module, function, args.toList(), it) }

  /**
   * lastRequestedPermission stays set after an answer, so the last request answered is remembered
   * by identity to keep it from being answered twice.
   */
  private var answered: ShadowActivity.PermissionsRequest? = null

  /**
   * Answers the permission request in flight as the user answers the system's dialog (a grant
   * also grants the app the permission, as the system does); null when no request came.
   */
  fun answerPermissions(granted: Boolean): ShadowActivity.PermissionsRequest? {
    fun inFlight() = shadowOf(activity.get()).lastRequestedPermission?.takeUnless { it === answered }
    val end = System.currentTimeMillis() + 5_000
    // Polls for up to 5 seconds in 10 ms steps.
    while (inFlight() == null && System.currentTimeMillis() < end) pass(10)
    val request = inFlight() ?: return null
    answered = request
    // Granting on the app's shadow as well means later permission checks see the grant.
    if (granted) shadowOf(app).grantPermissions(*request.requestedPermissions)
    val answer = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    // The system hands the answer back through the activity's result dispatch, which ends the request.
    val result = Intent()
      .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
      .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(request.requestedPermissions.size) { answer })
    // Activity routes a result whose who-string starts with "@android:requestPermissions:" to its
    // permission-result handling, which finishes the request.
    ReflectionHelpers.callInstanceMethod<Unit>(activity.get(), "dispatchActivityResult",
      from(String::class.java, "@android:requestPermissions:"), from(Int::class.java, request.requestCode),
      from(Int::class.java, Activity.RESULT_OK), from(Intent::class.java, result), from(String::class.java, "permissions answered"))
    return request
  }

  /** Lets [ms] of main-looper time and background work run. */
  fun pass(ms: Long) {
    // Each step moves the looper's clock forward 10 ms while a real 10 ms sleep lets background
    // threads run, so pass(100) takes about ten steps.
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
      Thread.sleep(10)
    }
  }

  /** Mounts [module]'s view in the activity, as JavaScript's layout does, and draws a frame. */
  fun mount(module: String): android.view.View {
    // The view is added under the content frame, and the idle that follows lays it out;
    // createBitmap fails for a zero width or height, so the draw depends on that layout.
    val view = expo.createView(module, activity.get())
    activity.get().findViewById<android.view.ViewGroup>(android.R.id.content)!!.addView(view)
    shadowOf(Looper.getMainLooper()).idle()
    // Robolectric lays windows out but doesn't draw them; the screen would.
    val decor = activity.get().window.decorView
    decor.draw(Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)))
    return view
  }

  /**
   * The copy and the clear happen under the same lock, so no event can arrive between them and be
   * lost.
   */
  fun takeEvents(): List<Pair<String, Any?>> = synchronized(events) { events.toList().also { events.clear() } }
}
