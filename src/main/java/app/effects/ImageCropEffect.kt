/*
 * Wraps an image node in a new CropNode that takes the image's place in its parent. A padded
 * rectangle child is added to the crop to serve as its clip outline.
 */
package app.effects

import com.cytavel.data.data.Mode
import com.cytavel.data.data.Node
import com.cytavel.data.files.insideParent
import com.cytavel.data.files.padding
import com.cytavel.data.image.ImageNode
import com.cytavel.data.shape.RectangleNode

class ImageCropEffect : NodeEffect {

    override fun apply(node: Node) {
        if (node is ImageNode) {
            // Images without a parent are left unchanged.
            val parent = node.parent ?: return
            // The index is read before wrapImageInCrop removes the image, so the crop can take the
            // image's slot. If the index is -1, the crop is appended at the end instead.
            val indexOfNode = parent.children.indexOf(node)
            val cropNode = wrapImageInCrop(parent, node)
            if (indexOfNode != -1) {
                parent.addChildAt(indexOfNode, cropNode)
            } else {
                parent.addChild(cropNode)
            }
        }
    }

    private fun wrapImageInCrop(parent: Node, imageNode: ImageNode): CropNode {
        val crop = CropNode(parent).apply {
            // The crop first takes the image's bounds, and both children are then positioned from
            // those bounds.
            this.bounds.set(imageNode.bounds)
        }
        imageNode.removeFromParent()
        crop += imageNode
        val rect = RectangleNode(crop).apply {
            // The rectangle bounds are the crop bounds with padding(100f), passed through
            // insideParent against the crop bounds.
            this.bounds.set(crop.bounds.padding(100f).insideParent(crop.bounds))
            flushMode = Node.FlushMode.MEASURE
        }
        crop += rect
        // The image bounds are likewise re-expressed through insideParent against the crop bounds.
        imageNode.bounds.set(imageNode.bounds.insideParent(crop.bounds))
        crop.selectionMode = Mode.GROUP
        return crop
    }
}
