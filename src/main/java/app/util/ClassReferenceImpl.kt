/*
 * Wraps a Java class as a classifier whose identity is that class.
 */
package app.util

internal class ClassReferenceImpl(private val jClass: Class<*>, private val moduleName: String) : ClassWithJava {
    override val javaClass: Class<*> get() = jClass

    /**
     * moduleName plays no part in equality or hashing.
     */
    override fun equals(other: Any?): Boolean =
        other is ClassReferenceImpl &&
        javaClass == other.javaClass

    override fun hashCode(): Int =
            javaClass.hashCode()

    override fun toString(): String {
        return  "$jClass (Kotlin reflection is not available)"
    }

}
