/*
 * Panel item whose value and resolved result are both the given int, drawn as a colour.
 */
package app.panel.item

class IntItem(private val id: Int) : Item<Int, Int>(id) {
    override fun resolve(): Int {
        return id
    }
}
