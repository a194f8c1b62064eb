/*
 * Declares reading a V for a key T by get, by invocation or through getter.
 */
package s8

interface KProperty1<T, V> : KProperty<V>, (T) -> V {

    interface Getter<T, V> : KFunction<V>, (T) -> V

    fun getter(): Getter<T, V>

    operator fun get(key: T): V
}
