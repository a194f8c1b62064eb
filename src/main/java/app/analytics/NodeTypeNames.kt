/*
 * Turns a Node into a short type label for analytics by checking its runtime class. Branches are
 * tried top to bottom, so a node that matches several types gets the first label, and any unlisted
 * type gets "none".
 */
package app.analytics

import com.cytavel.data.data.GroupNode
import com.cytavel.data.data.Node
import com.cytavel.data.data.RootNode
import com.cytavel.data.image.ImageNode
import com.cytavel.data.shape.CircleNode
import com.cytavel.data.shape.RectangleNode
import com.cytavel.data.text.TextNode

import app.effects.CropNode
import app.effects.StencilNode

object NodeTypeNames {

    fun nodeTypeName(node: Node): String {
        return when (node) {
            is TextNode -> "text"
            is RectangleNode -> "rectangle"
            is CircleNode -> "circle"
            is GroupNode -> "group"
            is RootNode -> "root"
            is ImageNode -> "image"
            is StencilNode -> "stencil"
            is CropNode -> "image_crop"
            else -> "none"
        }
    }
}
