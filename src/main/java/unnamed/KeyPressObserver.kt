/*
 * KEYS copies ignoredKeyCodes into an IntArray once, when the object first loads, casting each
 * element to Int.
 */
package unnamed

object KeyPressObserver {
  // The remote's keys that the app handles itself: back, digits, d-pad, enter, menu, media and
  // channel keys.
  @JvmField
  val KEYS = KeyEventEmitter.ignoredKeyCodes.map { it as Int }.toIntArray()
}
