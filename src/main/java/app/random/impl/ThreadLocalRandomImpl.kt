/*
 * Uses the calling thread's ThreadLocalRandom for each call, and hands ranged nextInt straight to
 * it instead of RandomBase's sampling.
 */
package app.random.impl

import app.random.AbstractRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomImpl : AbstractRandom() {

    override val impl: Random
        get() = ThreadLocalRandom.current()

    override fun nextInt(from: Int, until: Int): Int =
        ThreadLocalRandom.current().nextInt(from, until)
}
