// PlatformThreadLocalRandom is internal to the Kotlin standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.compat.nougat

import app.compat.JDK7PlatformImplementations
import kotlin.random.Random
import kotlin.random.jdk8.PlatformThreadLocalRandom

/**
 * Adds a random-source choice on top of the inherited suppressed-exception handling; SdkVersion
 * and isAtLeast here are private copies, separate from the parent's.
 */
internal open class JDK8PlatformImplementations : JDK7PlatformImplementations() {

    override fun defaultPlatformRandom(): Random {
        // Returns PlatformThreadLocalRandom on API 24 or later, or when the level could not be
        // read; level 23, for example, falls back to the inherited default.
        return if (isAtLeast(SdkVersion.NOUGAT)) PlatformThreadLocalRandom() else super.defaultPlatformRandom()
    }

    private object SdkVersion {

        val sdkInt: Int? = try {
            val version = Class.forName("android.os.Build\$VERSION")
            val field = version.getField("SDK_INT")
            field.get(null) as? Int

        } catch (e: Throwable) {
            null

        }?.takeIf { it > 0 }

        const val NOUGAT = 24

    }

    private fun isAtLeast(api: Int): Boolean {
        val sdkInt = SdkVersion.sdkInt
        return sdkInt == null || sdkInt >= api
    }

}
