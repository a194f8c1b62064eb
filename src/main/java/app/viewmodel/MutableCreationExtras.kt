package app.viewmodel

/**
 * A [CreationExtras] which allows to add or change its content.
 *
 * @param initialExtras [CreationExtras] from which extras will be copied to the new
 * instance of [MutableCreationExtras].
 */
class MutableCreationExtras(
    initialExtras: CreationExtras = Empty
) : CreationExtras() {

    /**
     * Entries are copied once, so later changes to initialExtras are not seen here.
     */
    init {
        map.putAll(initialExtras.map)
    }

    /**
     * The unchecked cast holds only because set ties each value to its Key's T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> get(key: Key<T>): T? {
        return map[key] as T?
    }

    /**
     * Clear existing value and set new value for the given [key].
     *
     * @param [key] a [Key], which identifies an element.
     *
     * @param [element] a new element for a given key.
     *
     */
    operator fun <T> set(key: Key<T>, element: T) {
        map[key] = element
    }
}
