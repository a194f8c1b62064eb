/*
 * Calls Throwable.addSuppressed directly instead of the reflective lookup.
 */
package platform

public open class JavaSuppressionStrategy : SuppressionStrategy() {
    override fun suppress(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
