/*
 * A scale handle anchored at TOP that sets the node's flush mode to MEASURE after the inherited
 * scaling and reports "scale_top" for analytics.
 */
package com.cytavel.data.shape.selection.handles

import app.handles.ScaleHandle
import app.selection.HandlePosition
import com.cytavel.data.data.Node

class ShapeScaleTopControlHandle(
    density: Float,
    position: HandlePosition,
) : ScaleHandle(ScaleHandle.Anchor.TOP, density, position) {

    private val analyticsHandleName: String = "scale_top"

    override fun modifyNode(node: Node, scaleX: Float, scaleY: Float) {
        super.modifyNode(node, scaleX, scaleY)
        // This is set after super.modifyNode, so it follows the inherited change.
        node.flushMode = Node.FlushMode.MEASURE
    }

    override fun getAnalyticsHandleName(): String {
        return analyticsHandleName
    }

}
