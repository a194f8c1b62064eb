package app.util

/**
 * Returns an [Iterator] over the elements of an array.
 */
public fun <T> iterator(array: Array<out T>): Iterator<T> = ArrayIterator(array)
