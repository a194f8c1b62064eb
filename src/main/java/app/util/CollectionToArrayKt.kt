/*
 * Copies a collection's elements into an Object array. The array is sized from the reported size,
 * but the copy follows the iterator, so the result grows or shrinks when the two disagree.
 */
package app.util

private val EMPTY = emptyArray<Any?>()


/**
 * Returns new array which is a copy of the original collection.
 */
fun collectionToArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size != 0) {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var result = arrayOfNulls<Any?>(size)
            var index = 0
            while (true) {
                val count = index + 1
                result[index] = iterator.next()
                // When the array is full, it is returned if the iterator is done and grown
                // otherwise; for example, count 10 gives (31 ushr 1) = 15 slots.
                if (count >= result.size) {
                    if (!iterator.hasNext()) return result
                    // grow by about half, capped just below Int.MAX_VALUE
                    var newSize = (count * 3 + 1) ushr 1
                    // Reached when growing by half wraps around Int for very large counts; the
                    // size is then pinned, and OutOfMemoryError is thrown if count is already
                    // there.
                    if (newSize <= count) {
                        if (count >= 2147483645) throw OutOfMemoryError()
                        newSize = 2147483645
                    }
                    result = result.copyOf(newSize)
                } else if (!iterator.hasNext()) {
                    // The iterator ran out early, so the copy is trimmed to the elements actually
                    // read.
                    return result.copyOf(count)
                }
                index = count
            }
        }
    }
    return EMPTY
}

@Suppress("UNCHECKED_CAST")
fun collectionToTypedArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    if (array == null) throw NullPointerException()
    val size = collection.size
    // For an empty collection the given array is returned with its first slot cleared as a
    // terminator.
    if (size == 0) {
        if (array.isNotEmpty()) array[0] = null
        return array
    }

    val iterator = collection.iterator()
    if (iterator.hasNext()) {
        // check if we can fill provided array
        var result = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
        var index = 0
        while (true) {
            val count = index + 1
            result[index] = iterator.next()
            if (count >= result.size) {
                if (!iterator.hasNext()) return result
                // grow by about half, capped just below Int.MAX_VALUE
                var newSize = (count * 3 + 1) ushr 1
                if (newSize <= count) {
                    if (count >= 2147483645) throw OutOfMemoryError()
                    newSize = 2147483645
                }
                result = result.copyOf(newSize)
            } else if (!iterator.hasNext()) {
                if (result === array) {
                    // Here count is below array.size, so the slot after the last element exists.
                    array[count] = null // null-terminate
                    return array
                }
                return result.copyOf(count)
            }
            index = count
        }
    }
    // The reported size was nonzero but the iterator was empty.
    if (array.isNotEmpty()) array[0] = null
    return array
}
