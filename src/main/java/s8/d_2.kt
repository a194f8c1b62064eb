package s8

/**
 * Marker for a function that yields a V.
 */
interface d_2<out V>
