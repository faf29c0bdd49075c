/*
 * errorResult builds a two-entry map with the keys error and message, kept in that order.
 */
package unnamed

object GuideSupport {
  // How a failed import resolves: the error's kind and its message.
  @JvmStatic
  fun errorResult(error: String, message: String): Map<String, Any?> = mapOf("error" to error, "message" to message)
}
