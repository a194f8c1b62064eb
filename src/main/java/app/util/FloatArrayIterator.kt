/*
 * Iterates a float array in index order without boxing.
 */
package app.util

internal class FloatArrayIterator(private val array: FloatArray) : FloatIterator() {
  private var index = 0
  override fun hasNext() = index < array.size
  override fun nextFloat(): Float {
    try {
      return array[index++]
    } catch (e: ArrayIndexOutOfBoundsException) {
      // Restores the index so hasNext stays false.
      index--
      throw NoSuchElementException(e.message)
    }
  }
}
