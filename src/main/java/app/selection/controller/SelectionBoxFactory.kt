/*
 * Builds the selection box that matches each kind of document node and wires it to shared
 * collaborators. Every box gets the same handle size, selection listener and anchor point, and
 * receives this factory as its creator argument. Because the factory delegates Invalidator and
 * BoxChangeListener to the objects it was given, boxes reach the redraw and box-change callbacks
 * through it.
 */
package app.selection.controller

import android.graphics.PointF
import app.effects.CropNode
import app.effects.MaskNode
import app.effects.StencilNode
import app.selection.BoxChangeListener
import app.selection.GroupSelectionBox
import app.selection.Invalidator
import app.selection.SelectionBox
import app.selection2.SelectionListener
import com.cytavel.data.data.GroupNode
import com.cytavel.data.data.Node
import com.cytavel.data.data.Parent
import com.cytavel.data.image.ImageNode
import com.cytavel.data.image.selection.ImageSelectionBox
import com.cytavel.data.shape.ShapeNode
import com.cytavel.data.shape.selection.RectangleSelectionBox
import com.cytavel.data.text.TextNode
import com.cytavel.data.text.selection.TextSelectionBox
import effects.selection.CropSelectionBox
import effects.selection.MaskSelectionBox
import effects.selection.StencilSelectionBox

class SelectionBoxFactory(
    private val handleSize: Float,
    private var selectionListener: SelectionListener,
    private val invalidator: Invalidator,
    private val changeListener: Parent.ChangeListener<SelectionBox<*>>,
    private val selectionController: BoxChangeListener
) : SelectionBox.BoxCreator, Invalidator by invalidator, BoxChangeListener by selectionController {

    /**
     * The type checks run in the listed order, so a node matching more than one type gets the
     * first matching box, and any other node type throws IllegalArgumentException.
     */
    override fun createBox(node: Node, parentBox: SelectionBox<*>?, anchorPoint: PointF): SelectionBox<*> {
        return when (node) {
            is GroupNode -> GroupSelectionBox(node, parentBox, handleSize, selectionListener, anchorPoint, this)
            is TextNode -> TextSelectionBox(node, parentBox, handleSize, selectionListener, anchorPoint, this)
            is ShapeNode -> RectangleSelectionBox(node, parentBox, handleSize, selectionListener, anchorPoint, this)
            is ImageNode -> ImageSelectionBox(node, parentBox, handleSize, selectionListener, anchorPoint, this)
            is StencilNode -> StencilSelectionBox(node, parentBox, handleSize, selectionListener, anchorPoint, this)
            is MaskNode -> MaskSelectionBox(node, parentBox, handleSize, selectionListener, anchorPoint, this)
            is CropNode -> CropSelectionBox(node, parentBox, handleSize, selectionListener, anchorPoint, this)
            else -> throw IllegalArgumentException("Unknown Node")
        }.apply {
            // This is assigned after construction on every box, whatever its type, so all boxes
            // share the one listener passed to the factory.
            this.changeListener = this@SelectionBoxFactory.changeListener
        }
    }


}
