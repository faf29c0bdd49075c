/*
 * reject always throws IllegalArgumentException, and its Nothing type lets a caller use it as an
 * expression.
 */
package unnamed

object Failures {
  @JvmStatic
  fun reject(message: String): Nothing = throw IllegalArgumentException(message)
}
