/*
 * Works with remainders taken modulo the step, so the end is pulled back to the last value the
 * start actually reaches.
 */
package platform

/** Calculates the final element of a bounded arithmetic progression.  */
object ProgressionUtils {

    /**
     * For start 1, end 11 and step 3, differenceMod gives 1, so the result is 10. If start is
     * already past end, end is returned unchanged.
     */
    fun progressionLastElement(start: Int, end: Int, step: Int): Int = when {
        step > 0 -> if (start < end) end - differenceMod(end, start, step) else end
        step < 0 -> if (start > end) end + differenceMod(start, end, -step) else end
        else -> throw IllegalArgumentException("Step is zero.")
    }

    /**
     * Taking each remainder first keeps both in [0, c), so the subtraction cannot overflow.
     */
    private fun differenceMod(a: Int, b: Int, c: Int): Int {
        val ac = positiveMod(a, c)
        val bc = positiveMod(b, c)
        return positiveMod(ac - bc, c)
    }

    /**
     * Kotlin's % keeps the dividend's sign, so -7 % 3 is -1, and adding b gives 2.
     */
    private fun positiveMod(a: Int, b: Int): Int {
        val mod = a % b
        return if (mod >= 0) mod else mod + b
    }
}
