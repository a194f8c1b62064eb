package s8

/**
 * Marker for a function that yields a V.
 */
interface KFunction<out V>
