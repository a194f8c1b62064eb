package s8

/**
 * Marker for the types in this package that yield a V.
 */
interface h_2<out V>
