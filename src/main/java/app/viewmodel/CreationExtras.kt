package app.viewmodel

/**
 * A special container that can be used to pass extra information to
 * [androidx.lifecycle.ViewModelProvider.Factory] for the desired [androidx.lifecycle.ViewModel]
 * to be able to handle [androidx.lifecycle.ViewModelProvider.Factory.create]
 * with whatever information it needs to do so.
 * <p>
 * A standard implementation of this class is [MutableCreationExtras] and [Empty].
 */
abstract class CreationExtras internal constructor() {

    /**
     * Values are stored untyped; get callers rely on each value matching its Key's type
     * parameter. MutableCreationExtras copies another instance's entries from here.
     */
    val map= mutableMapOf<Key<*>, Any?>()

    /**
     * Key for the elements of [CreationExtras]
     */
    interface Key<T>

    /**
     * Get a single element from [CreationExtras].
     *
     * Note: this method should always return a typed element based on a [key].
     * [MutableCreationExtras.get], [MutableCreationExtras.set] method always does that.
     *
     * @param [key] a [Key], which identifies an element.
     *
     * @return an element or `null` if there is no element for a [key].
     */
    abstract fun <T> get(key: Key<T>): T?

    /**
     * An empty implementation of [CreationExtras] that has no data and does not store anything.
     */
    object Empty : CreationExtras() {
        // Ignores map and answers null for every key.
        override fun <T> get(key: Key<T>): T? {
            return null // Always be null
        }
    }
}
