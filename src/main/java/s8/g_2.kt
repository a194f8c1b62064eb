package s8

/**
 * A keyed lookup that can also be called directly with the key.
 */
interface g_2<T, V> : h_2<V>, (T) -> V {

    interface a_2<T, V> : d_2<V>, (T) -> V

    fun g(): a_2<T, V>

    operator fun get(key: T): V
}
