package platform

import app.random.RandomBase

/**
 * The platform-specific pieces; IMPLEMENTATIONS is the instance in use.
 */
open class PlatformImplementations {

    open fun defaultPlatformRandom(): RandomBase = SuppressionStrategy().createRandom()

    companion object {
        @JvmField
        val IMPLEMENTATIONS = PlatformImplementations()
    }
}
