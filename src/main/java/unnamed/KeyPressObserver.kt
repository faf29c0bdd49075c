package unnamed

object KeyPressObserver {
  // The remote's keys that the app handles itself: back, digits, d-pad, enter, menu, media and
  // channel keys.
  @JvmField
  val KEYS = intArrayOf(4, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 66, 82, 85, 86, 89, 90, 126, 127, 165, 166, 167, 172)
}
