package s8

/**
 * Combines the keyed lookup of KProperty1 with KProperty.
 */
interface KMutableProperty1<T, V> : KProperty1<T, V>, KProperty<V>
