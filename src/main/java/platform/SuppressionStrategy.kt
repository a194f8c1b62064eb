package platform

import app.random.RandomBase
import app.random.ThreadLocalPlatformRandom
import java.lang.reflect.Method

/**
 * Adds suppressed exceptions through the `addSuppressed` method looked up by reflection.
 */
public open class SuppressionStrategy {

    /**
     * Appends [exception] to the exceptions suppressed by [cause],
     * if `addSuppressed` was found.
     */
    public open fun suppress(cause: Throwable, exception: Throwable) {
        // Does nothing when the lookup did not find addSuppressed.
        ThrowableMethods.addSuppressed?.invoke(cause, exception)
    }

    /**
     * Creates the default random number generator.
     */
    public open fun createRandom(): RandomBase {
        return ThreadLocalPlatformRandom()
    }

    /**
     * The lookup runs once, on first use of this object, and its results are reused after that.
     */
    private object ThrowableMethods {
        // addSuppressed method lookup
        val addSuppressed: Method?

        // getSuppressed method lookup
        val getSuppressed: Method?

        init {
            // method lookup
            var getSuppressed: Method? = null
            var addSuppressed: Method? = null
            val methods: Array<Method> = Throwable::class.java.getMethods()
            for (method in methods) {
                if (method.getName() == "addSuppressed") {
                    val parameterTypes: Array<Class<*>> = method.getParameterTypes()
                    // Only the overload with a single Throwable parameter is accepted.
                    if (parameterTypes.size == 1 && parameterTypes[0] == Throwable::class.java) {
                        addSuppressed = method
                        break
                    }
                }
            }
            for (method in methods) {
                // Takes the first method with this name, whatever its parameters.
                if (method.getName() == "getSuppressed") {
                    getSuppressed = method
                    break
                }
            }
            this.addSuppressed = addSuppressed
            this.getSuppressed = getSuppressed
        }
    }
}
