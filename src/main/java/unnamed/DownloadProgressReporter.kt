/*
 * The last sent percent lives in a shared LongRef, and events carry the raw byte counts rather
 * than the percent.
 */
package unnamed

import kotlin.jvm.internal.Ref

// Sends onUpdateProgress at most once a percent, and not after this download was cancelled.
class DownloadProgressReporter(
  private val lastPercent: Ref.LongRef,
  private val size: Long,
  private val state: UpdateModuleDefinition,
  private val generation: Int,
) : (Long) -> Unit {
  override fun invoke(received: Long) {
    // Integer division floors: 512 of 2,048 bytes gives 25, and 519 bytes still gives 25, so no
    // event is sent.
    val percent = received * 100 / size
    if (percent != lastPercent.element && state.cancelledGeneration != generation) {
      lastPercent.element = percent
      state.sendEvent("onUpdateProgress", mapOf("received" to received, "total" to size))
    }
  }
}
