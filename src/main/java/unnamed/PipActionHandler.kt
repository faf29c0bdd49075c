/*
 * Turns each received intent into an onPipAction event on the module, carrying the intent's id
 * extra, which is null when the extra is absent.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

// Receives the broadcasts of the picture-in-picture window's buttons.
class PipActionHandler(private val module: PipModule) : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    module.sendEvent("onPipAction", mapOf("id" to intent.getStringExtra("id")))
  }

  companion object {
    const val ACTION = "com.example.pip.PIP_ACTION"
  }
}
