/*
 * A property read without a receiver, through get() or by calling it like a function.
 */
package s8

interface KProperty0<V> : KProperty<V>, () -> V {
    fun get(): V
}
