/*
 * Every method returns at once, so a source without a group parses as soon as it is ready and
 * never blocks on others.
 */
package unnamed

// The session of a source without a group: it never waits, holds the search window and prunes.
object NoGroupSession : GroupSession {
  override fun join(onWait: Function0<*>) {}

  override fun awaitTurn(isCancelled: Function0<*>) {}

  override fun parsing(parsing: Boolean) {}

  override fun holdsSearchWindow() = true

  override fun prunesAll() = true

  override fun end() {}
}
