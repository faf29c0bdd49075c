/*
 * add only buffers channels. The first accepts call, or a finish that succeeded, runs send once:
 * it records the channel ids in state.channels and posts a "channels" event. accepts then blocks,
 * polling state.plan every 20 ms, until a plan appears or the import is cancelled.
 */
package unnamed

// The filter of a source without an accept list: at its first programme it sends the guide's
// channels to JavaScript and waits for the channel plan, which plan(id, channels) gives or an
// earlier source of its group hands on.
class ChannelPlanFilter(val module: GuideModule, val id: Int, val state: FetchState) : GuideFilter {
  val channels = ArrayList<ChannelEntry>()
  var sent = false
  var plan: Set<String>? = null

  override fun add(channel: ChannelEntry) {
    channels.add(channel)
  }

  override fun accepts(channelId: String): Boolean {
    send()
    while (plan == null) {
      // A cancelled import keeps nothing.
      if (state.cancelled.get()) return false
      // A found plan is kept as a set, so later calls skip the loop and the 20 ms sleep.
      plan = state.plan?.toSet() ?: run { Thread.sleep(20); null }
    }
    return channelId in plan!!
  }

  override fun finish(ok: Boolean) {
    if (ok) send()
  }

  private fun send() {
    if (sent) return
    sent = true
    state.channels = channels.map { it.id }.toSet()
    module.sendGuideEvent(id, mapOf("type" to "channels", "channels" to channels.map { mapOf("id" to it.id, "names" to it.names, "icon" to it.icon) }))
  }
}
