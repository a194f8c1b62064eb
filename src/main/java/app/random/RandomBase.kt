/*
 * Derives a ranged nextInt from three abstract primitives; the Default companion forwards every
 * call to one platform-chosen instance.
 */
package app.random

import java.io.Serializable
import platform.PlatformImplementations

abstract class RandomBase {

    abstract fun nextBits(bitCount: Int): Int

    abstract fun nextInt(): Int

    abstract fun nextInt(until: Int): Int

    open fun nextInt(from: Int, until: Int): Int {
        checkRangeBounds(from, until)
        val size = until - from
        // A negative size means the width overflowed Int, except MIN_VALUE (a 2^32 width), which
        // passes the power-of-two test and uses nextBits.
        if (size > 0 || size == Integer.MIN_VALUE) {
            if ((size and -size) == size) {
                val n = fastLog2(size)
                return nextBits(n) + from
            } else {

                while (true) {
                    // Rejection sampling: bits is non-negative, and the sum below overflows
                    // negative only for draws in the last partial block of size, which would
                    // favour low values.
                    val bits = nextInt().ushr(1)
                    val value = bits % size
                    if (bits - value + (size - 1) >= 0) {
                        return from + value
                    }
                }
            }
        } else {
            // Range wider than Int can count: redraw full ints until one lands inside; from=-2e9,
            // until=2e9 accepts about 93% of draws.
            while (true) {
                val rnd = nextInt()
                if (from <= rnd && rnd < until) {
                    return rnd
                }
            }
        }
    }

    companion object Default : RandomBase(), Serializable {
        private val defaultInstance: RandomBase = PlatformImplementations.IMPLEMENTATIONS.defaultPlatformRandom()

        override fun nextBits(bitCount: Int): Int =
            defaultInstance.nextBits(bitCount)

        override fun nextInt(): Int =
            defaultInstance.nextInt()

        override fun nextInt(until: Int): Int =
            defaultInstance.nextInt(until)

        override fun nextInt(from: Int, until: Int): Int =
            defaultInstance.nextInt(from, until)
    }
}
