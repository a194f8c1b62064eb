/*
 * Supplies RandomBase's primitives from a subclass-provided java.util.Random, read on each call;
 * nextBits passes a full nextInt to takeUpperBits.
 */
package app.random

import java.util.Random

abstract class AbstractRandom : RandomBase() {

    abstract val impl: Random

    override fun nextBits(bitCount: Int): Int = takeUpperBits(impl.nextInt(), bitCount)
    override fun nextInt(): Int = impl.nextInt()
    override fun nextInt(until: Int): Int = impl.nextInt(until)
}
