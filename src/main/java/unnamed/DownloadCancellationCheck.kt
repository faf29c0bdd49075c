/*
 * The generation is captured at creation, so cancelling that generation or the call makes invoke
 * return true.
 */
package unnamed

import okhttp3.Call

// True once this download's generation was cancelled or its call was.
class DownloadCancellationCheck(
  private val state: UpdateModuleDefinition,
  private val generation: Int,
  private val call: Call,
) : () -> Boolean {
  override fun invoke() = state.cancelledGeneration == generation || call.isCanceled()
}
