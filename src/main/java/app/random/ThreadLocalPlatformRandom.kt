/*
 * Gets its Random from a RandomThreadLocal through the impl getter on every access.
 */
package app.random

import java.util.Random

class ThreadLocalPlatformRandom : AbstractRandom() {
    private val implStorage = RandomThreadLocal()
    override val impl: Random
        get() = implStorage.get()

}
