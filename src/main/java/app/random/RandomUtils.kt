package app.random

import java.util.Random

/**
 * The top [bitCount] bits of [value], shifted down; 0 when [bitCount] is 0.
 */
internal fun takeUpperBits(value: Int, bitCount: Int): Int =
    value.ushr(32 - bitCount) and (-bitCount).shr(31)

/**
 * An empty or reversed range throws IllegalArgumentException.
 */
internal fun checkRangeBounds(from: Int, until: Int) =
    require(until > from) { "Random range is empty: [$from, $until)." }

/** log2 of [value], rounded down; [value] must be positive. */
internal fun fastLog2(value: Int): Int = 31 - Integer.numberOfLeadingZeros(value)

/**
 * Gives each thread its own Random, made on the thread's first get.
 */
internal class RandomThreadLocal : ThreadLocal<Random>() {
    // Built without a seed, so each thread's sequence differs.
    override fun initialValue(): Random = Random()
}
