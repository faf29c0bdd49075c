/*
 * A no-argument function that sends one status event for source.id: kind 0 sends "stalled", and
 * any other kind sends "soonReady".
 */
package unnamed

// kind 0: the stall watchdog stopped the import; kind 1: the next hours are written, so what
// JavaScript shows first can be read.
class StatusSender(val module: GuideModule, val source: SourceConfig, val kind: Int) : () -> Unit {
  override fun invoke() {
    module.sendGuideEvent(source.id, mapOf("type" to "status", "status" to if (kind == 0) "stalled" else "soonReady"))
  }
}
