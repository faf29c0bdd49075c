/*
 * Handles the status broadcast of one installer session. When the user must agree, it launches the
 * installer's confirmation activity and stays registered. Any other status is logged, the receiver
 * unregisters itself, and it clears the module's install state if it is still the current
 * receiver. Last, it sends onUpdateStatus with the session, status and message.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.util.Log
import androidx.core.content.IntentCompat

// Receives the package installer's answer for one session: it shows the confirmation when the
// user must agree, and reports the final result as onUpdateStatus.
class InstallStatusReceiver(private val session: Int, private val state: UpdateModuleDefinition) : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    // A broadcast without a status extra counts as STATUS_FAILURE.
    val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
    if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
      // With no confirmation intent nothing happens, and the receiver stays registered.
      val confirm = IntentCompat.getParcelableExtra(intent, Intent.EXTRA_INTENT, Intent::class.java) ?: return
      // Starting an activity from a context that isn't an activity requires
      // FLAG_ACTIVITY_NEW_TASK.
      context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
      return
    }
    val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
    Log.i("LegatoUpdate", "installer session $session: status $status ($message)")
    // runCatching swallows the exception thrown if the receiver was already unregistered.
    runCatching { state.context.unregisterReceiver(this) }
    // An identity check: only the receiver stored in installScope resets the state, so the
    // receiver of a newer session is left alone.
    if (state.installScope === this) {
      state.installScope = null
      state.lastInstallState = -1
    }
    state.sendEvent("onUpdateStatus", mapOf("session" to session, "status" to status, "message" to message))
  }
}
