/*
 * Adds a new shape, text or image node beside the selected node and makes it the active selection.
 * Each add function sizes the node and centres it in the selected node's group parent. It then
 * moves ACTIVE from the selected node to the new one, inserts the new node after the selected one,
 * and finally fires the callback. For images the whole sequence runs inside the requestSize
 * callback, once the source size is known.
 */
package app.panel.item

import android.graphics.RectF
import android.net.Uri
import com.cytavel.data.data.Mode
import com.cytavel.data.data.Node
import com.cytavel.data.files.Bounds
import com.cytavel.data.files.Poster
import com.cytavel.data.image.ImageNode
import com.cytavel.data.shape.ShapeNode
import com.cytavel.data.text.TextNode

fun ShapeNode.addShape(
    selectedNode: Node,
    screenSize: Poster.Size,
    onCreated: (ShapeNode) -> Unit
) {
    // The shape is a square a quarter of the screen width on each side; a width of 1080 gives 270
    // by 270.
    val (width) = screenSize
    val size = width / 4f
    centerIn(selectedNode, size, size)
    applySelectionMode(selectedNode)
    placeAfter(selectedNode)
    onCreated(this)
}

fun TextNode.addText(
    selectedNode: Node,
    screenSize: Poster.Size,
    onCreated: () -> Unit
) {
    val (width, height) = screenSize
    // The text box takes half the screen width and half the screen height.
    centerIn(selectedNode, width / 2f, height / 2f)
    // Copies layout, font and colour from a selected text node, so new text matches it.
    if (selectedNode is TextNode) {
        layout = selectedNode.layout
        layoutSeed = selectedNode.layoutSeed
        font = selectedNode.font
        property.color = selectedNode.property.color
    }
    applySelectionMode(selectedNode)
    placeAfter(selectedNode)
    onCreated()
}

fun ImageNode.addImage(
    selectedNode: Node,
    uri: Uri,
    screenSize: Poster.Size,
    onCreated: () -> Unit
) {
    graphic.requestSize(uri) { size ->
        val (width, height) = screenSize
        // Fixes half the screen's height when the screen is landscape, otherwise half its width,
        // and keeps the image's aspect ratio. A 1920x1080 screen with a 400x200 image gives
        // 1080x540, and a 1080x1920 screen gives 540x270.
        val (w, h) = if (width > height) {
            val h = height / 2f
            Pair(size.width.toFloat() / size.height * h, h)
        } else {
            val w = width / 2f
            Pair(w, size.height.toFloat() / size.width * w)
        }
        centerIn(selectedNode, w = w, h = h)
        applySelectionMode(selectedNode)
        placeAfter(selectedNode)
        onCreated()
    }
}

private fun Node.centerIn(selectedNode: Node, w: Float, h: Float) {
    val parentNode = selectedNode.findGroupParent()
    val rect = parentNode.bounds
    // Centres relative to 0,0 using the parent's width and height. A 1000x800 parent and a 200x200
    // node give 400,300,600,500.
    val left = rect.width() / 2 - w / 2
    val top = rect.height() / 2 - h / 2
    bounds = Bounds(RectF(left, top, left + w, top + h))
}

private fun Node.applySelectionMode(selectedNode: Node) {
    // Only an ACTIVE selected node is demoted; a selected node in any other mode keeps that mode.
    if (selectedNode.selectionMode == Mode.ACTIVE) {
        selectedNode.selectionMode = Mode.INACTIVE
    }
    selectionMode = Mode.ACTIVE
}

private fun Node.placeAfter(selectedNode: Node) {
    val parentNode: Node = selectedNode.findGroupParent()
    // A root selection goes through addChildAfter on its fallback parent; any other selection is
    // inserted one index after itself.
    if (selectedNode.isRoot) {
        parentNode.addChildAfter(this)
    } else {
        parentNode.addChildAt(parentNode.childIndex(selectedNode) + 1, this)
    }
}

// Without a parent, falls back to the last child in group mode, then to the node itself.
private fun Node.findGroupParent(): Node {
    return parent ?: lastOrNull { it.selectionMode == Mode.GROUP } ?: this
}
