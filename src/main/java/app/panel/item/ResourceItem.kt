/*
 * Panel item whose resolve returns the id, while the separate int value drives content diffing.
 */
package app.panel.item

class ResourceItem(private val id: Int, value: Int) : Item<Int, Int>(value) {
    override fun resolve(): Int {
        return id
    }
}
