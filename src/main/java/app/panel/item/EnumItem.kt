/*
 * Panel item whose value is a ShapeType and whose resolve returns the given id.
 */
package app.panel.item

class EnumItem(private val id: Int, value: ShapeType) : Item<Int, EnumItem.ShapeType>(value) {
    enum class ShapeType {
        TEXT, IMAGE, RECTANGLE, ROUND_RECTANGLE, CIRCLE
    }

    override fun resolve(): Int {
        return id
    }
}
