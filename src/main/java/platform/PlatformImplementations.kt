package platform

import app.random.RandomBase

/**
 * The platform-specific pieces; IMPLEMENTATIONS is the instance in use.
 */
class PlatformImplementations {

    fun defaultPlatformRandom(): RandomBase = SuppressionStrategy().createRandom()

    companion object {
        // One instance for the whole process, created with the class.
        val IMPLEMENTATIONS = PlatformImplementations()
    }
}
