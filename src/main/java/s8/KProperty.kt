package s8

/**
 * Marker for the types in this package that yield a V.
 */
interface KProperty<out V>
