package s8

/**
 * A no-argument supplier whose value is also available through get.
 */
interface f_2<V> : h_2<V>, () -> V {
    fun get(): V
}
