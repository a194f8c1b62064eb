package s8

/**
 * Combines the keyed lookup of g_2 with h_2.
 */
interface e_2<T, V> : g_2<T, V>, h_2<V>
