/*
 * Calls owner.attempt(index) when mode is 0, and owner.retry(index) otherwise.
 */
package unnamed

class RetryCoroutine(
  private val owner: RetryOwner,
  private val index: Int,
  private val mode: Int,
) {
  public suspend fun invoke() {
    if (mode == 0) owner.attempt(index) else owner.retry(index)
  }
}
