// PlatformImplementations is internal to the Kotlin standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.compat

import kotlin.internal.PlatformImplementations

internal open class JDK7PlatformImplementations : PlatformImplementations() {

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // The direct Throwable.addSuppressed call is made only when the platform check passes;
        // otherwise the inherited implementation handles it.
        if (isAtLeast(SdkVersion.KITKAT)) cause.addSuppressed(exception)
        else super.addSuppressed(cause, exception)
    }

    private object SdkVersion {

        /**
         * Read once through reflection, so this also works where android.os.Build is absent; any
         * failure, a non-Int value, or a level of zero or below leaves this null.
         */
        val sdkInt: Int? = try {
            val version = Class.forName("android.os.Build\$VERSION")
            val field = version.getField("SDK_INT")
            field.get(null) as? Int

        } catch (e: Throwable) {
            null

        }?.takeIf { it > 0 }

        const val KITKAT = 19

    }

    private fun isAtLeast(api: Int): Boolean {
        val sdkInt = SdkVersion.sdkInt
        // Null counts as new enough: null or 19 against KITKAT (19) gives true, while 18 gives
        // false.
        return sdkInt == null || sdkInt >= api
    }

}
