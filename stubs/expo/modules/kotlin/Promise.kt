// Stand-in for expo-modules-core's Promise (the real one is settled by the JavaScript engine).
package expo.modules.kotlin

import expo.modules.kotlin.exception.CodedException

interface Promise {
  fun resolve(value: Any?)

  fun resolve() = resolve(null)

  fun reject(code: String, message: String?, cause: Throwable?)

  fun reject(exception: CodedException) = reject(exception.code, exception.message, exception.cause)
}

/** Keeps what a call settled with, for the host that awaits it. */
class PromiseImpl : Promise {
  @Volatile var settled = false
  @Volatile var value: Any? = null
  @Volatile var code: String? = null
  @Volatile var message: String? = null

  override fun resolve(value: Any?) = settle(value, null, null)

  override fun reject(code: String, message: String?, cause: Throwable?) = settle(null, code, message)

  @Synchronized private fun settle(value: Any?, code: String?, message: String?) {
    if (settled) return
    this.value = value
    this.code = code
    this.message = message
    settled = true
  }
}
