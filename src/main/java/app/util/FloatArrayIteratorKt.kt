package app.util

/**
 * Returns an [FloatIterator] over the elements in the array.
 */
public fun iterator(array: FloatArray): FloatIterator = FloatArrayIterator(array)
