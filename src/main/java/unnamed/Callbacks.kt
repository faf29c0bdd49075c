/*
 * Keeps a guide group while any of its sources is unsettled and returns null once all have
 * settled; the String argument is ignored.
 */
package unnamed

object Callbacks {
  // When a run ends or a source settles: the group goes once every source in it has settled.
  @JvmField
  val callback: Function2<String, GuideGroup, GuideGroup?> = { _, group -> if (group.allSettled()) null else group }
}
