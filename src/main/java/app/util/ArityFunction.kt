/*
 * Function type that also exposes its parameter count as arity.
 */
package app.util

interface ArityFunction<out R> : kotlin.Function<R> {
    val arity: kotlin.Int
}
