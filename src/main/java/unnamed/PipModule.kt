/*
 * Exposes Android picture-in-picture to JavaScript as an Expo module. Calls to update store the
 * auto-enter flag, aspect ratio and action list, then apply freshly built PictureInPictureParams
 * to the current activity on the main thread. Each action becomes a RemoteAction whose
 * PendingIntent broadcasts its id to this app's package, where the PipActionHandler registered in
 * OnCreate receives it. Lifecycle callbacks keep one listener attached to whichever activity is
 * current. Below Android 12, auto-enter is done by hand when the user leaves the activity.
 */
package unnamed

import android.app.Activity
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Rational
import androidx.core.content.ContextCompat
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class PipModule : Module() {
	var autoEnter: Boolean = false

	var currentActivity: Activity? = null

	var handler: PipActionHandler? = null

	var pipActive: Boolean = false

	var actions: List<Pair<String, String>> = emptyList()

	var aspectRatio: Rational = Rational(16, 9)

	val mainHandler = Handler(Looper.getMainLooper())

	val lifecycleListener = ActivityLifecycleListener(2, this)

	/**
	 * Builds params from the current fields; without a React context the params carry no actions.
	 */
	fun createPictureInPictureParams(): PictureInPictureParams {
		val params = PictureInPictureParams.Builder().setAspectRatio(this.aspectRatio)
		val context = appContext.reactContext
		val remoteActions = if (context == null) {
			emptyList<RemoteAction>()
		} else {
			// Using the list index as request code keeps each action's PendingIntent distinct,
			// since intents that differ only in extras would otherwise resolve to the same one.
			this.actions.mapIndexed { requestCode, (id, title) ->
				val intent = Intent("com.example.pip.PIP_ACTION")
					.setPackage(context.getPackageName())
					.putExtra("id", id)
				val pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, 201326592)
				// Ids outside this set fall back to the play icon.
				val icon = when (id) {
					"play" -> android.R.drawable.ic_media_play
					"pause" -> android.R.drawable.ic_media_pause
					"previous" -> android.R.drawable.ic_media_previous
					"next" -> android.R.drawable.ic_media_next
					"rewind" -> android.R.drawable.ic_media_rew
					"forward" -> android.R.drawable.ic_media_ff
					else -> android.R.drawable.ic_media_play
				}
				RemoteAction(Icon.createWithResource(context, icon), title, title, pendingIntent)
			}
		}

		val builder = params.setActions(remoteActions)
		// Auto-enter can only be set on the builder from API 31.
		if (Build.VERSION.SDK_INT >= 31) {
			builder.setAutoEnterEnabled(this.autoEnter)
		}
		val pipParams = builder.build()
		return pipParams
	}

	val isPictureInPictureSupported: Boolean
		get() {
			// Picture-in-picture needs API 26 or later, and any device reporting the leanback
			// feature is treated as unsupported even if it reports picture-in-picture.
			if (Build.VERSION.SDK_INT < 26) {
				return false
			} else {
				val context = appContext.reactContext
				if (context == null) {
					return false
				} else {
					val pm = context.getPackageManager()
					val hasPipFeature = if (pm != null)
						pm.hasSystemFeature("android.software.picture_in_picture") && !pm.hasSystemFeature("android.software.leanback")
					else
						false
					return hasPipFeature
				}
			}
		}

	/**
	 * Moves the lifecycle listener from the previously tracked activity to the new one only when
	 * the activity changed; a null current activity leaves the existing attachment alone.
	 */
	fun updateActivityListener() {
		val activity = appContext.currentActivity
		if (activity != null) {
			val previous: Activity? = this.currentActivity
			if (activity !== previous) {
				if (previous is LifecycleHost) {
					(previous as LifecycleHost).removeListener(this.lifecycleListener)
				}

				this.currentActivity = null
				if (activity is LifecycleHost) {
					(activity as LifecycleHost).addListener(this.lifecycleListener)
				}

				this.currentActivity = activity
			}
		}
	}

	override fun definition() = ModuleDefinition {
		Name("LegatoPip")

		Constants {
			mapOf("isSupported" to isPictureInPictureSupported)
		}

		Events("onPipMode", "onPipAction")

		Function("inPip") {
			pipActive
		}

		Function("update") { autoEnterEnabled: Boolean, width: Int, height: Int, actionIds: List<String>, actionTitles: List<String> ->
			autoEnter = autoEnterEnabled
			aspectRatio = Rational(width, height)
			// zip truncates to the shorter list, so three ids with two titles yield two actions.
			actions = actionIds.zip(actionTitles)
			val activity = appContext.currentActivity
			// The new settings stay stored even when false is returned, so later builds still use
			// them.
			if (activity == null || !isPictureInPictureSupported) {
				false
			} else {
				// Params are applied on the main looper, so true means the update was scheduled
				// rather than already applied.
				mainHandler.post { activity.setPictureInPictureParams(createPictureInPictureParams()) }
				true
			}
		}

		OnCreate {
			updateActivityListener()
			// Without a React context no receiver is registered and handler stays null.
			val context = appContext.reactContext ?: return@OnCreate
			handler = PipActionHandler(this@PipModule).also {
				ContextCompat.registerReceiver(context, it, IntentFilter(PipActionHandler.ACTION), ContextCompat.RECEIVER_NOT_EXPORTED)
			}
		}

		OnDestroy {
			// The receiver is unregistered only if OnCreate registered one.
			handler?.let { appContext.reactContext?.unregisterReceiver(it) }
			handler = null
			(currentActivity as? LifecycleHost)?.removeListener(lifecycleListener)
			currentActivity = null
		}

		OnActivityEntersForeground {
			updateActivityListener()
		}

		OnActivityEntersBackground {
			updateActivityListener()
		}

		OnUserLeavesActivity {
			// Devices before Android 12 cannot enter picture-in-picture automatically.
			if (autoEnter && Build.VERSION.SDK_INT < 31 && isPictureInPictureSupported) {
				appContext.currentActivity?.enterPictureInPictureMode(createPictureInPictureParams())
			}
		}
	}
}
