/*
 * Top-anchored scale handle for text that reports "scale_top" to analytics and, after the base
 * scaling, sets the node's flush mode to LAYOUT.
 */
package com.cytavel.data.text.selection.handles

import com.cytavel.data.data.Node
import app.handles.ScaleHandle
import app.selection.HandlePosition

class TextScaleTopControlHandle(density: Float, position: HandlePosition) : ScaleHandle(ScaleHandle.Anchor.TOP, density, position) {

    override fun getAnalyticsHandleName() = "scale_top"

    override fun modifyNode(node: Node, scaleX: Float, scaleY: Float) {
        super.modifyNode(node, scaleX, scaleY)
        node.flushMode = Node.FlushMode.LAYOUT
    }
}
