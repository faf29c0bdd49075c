// Stand-in for expo-modules-core's CodedException.
package expo.modules.kotlin.exception

open class CodedException(
  val code: String,
  message: String?,
  cause: Throwable?
) : Exception(message, cause) {
  /**
   * Always ERR_UNEXPECTED here; expo-modules-core's CodedException derives the code from the class
   * name, so a FooException gets ERR_FOO.
   */
  constructor(message: String?, cause: Throwable? = null) : this("ERR_UNEXPECTED", message, cause)
}
