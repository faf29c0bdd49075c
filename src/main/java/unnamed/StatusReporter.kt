/*
 * A one-argument function that turns its value into a guide event for source.id; any kind other
 * than 0 takes the log path.
 */
package unnamed

// kind 0: a ProgressEvent of the ingestor as a "progress" event; kind 1: a log line as a "log"
// event.
class StatusReporter(val module: GuideModule, val source: SourceConfig, val kind: Int) : (Any?) -> Unit {
  override fun invoke(value: Any?) {
    if (kind == 0) {
      // The cast throws if the value does not have the type its kind expects.
      val event = value as ProgressEvent
      module.sendGuideEvent(source.id, mapOf(
        "type" to "progress", "phase" to event.phase, "count" to event.count, "total" to event.total,
        "at" to event.timestamp, "message" to event.message, "ok" to event.ok,
      ))
    } else {
      module.sendGuideEvent(source.id, mapOf("type" to "log", "message" to value as String))
    }
  }
}
