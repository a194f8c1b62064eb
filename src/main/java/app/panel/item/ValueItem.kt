/*
 * Panel item holding a Value for content diffing and resolving to the given id.
 */
package app.panel.item

class ValueItem(private val id: Int, value: Value) : Item<Int, Value>(value) {
    override fun resolve(): Int {
        return id
    }
}
