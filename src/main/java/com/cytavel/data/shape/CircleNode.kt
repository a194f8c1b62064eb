/*
 * Shape node whose path is an oval filling the node's unrotated width and height. onLayout only
 * advances LAYOUT to MEASURE; onMeasure builds the oval into the path from obtainPath and advances
 * to DRAW.
 */
package com.cytavel.data.shape

import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import com.cytavel.data.data.Node
import com.cytavel.data.data.Node.FlushMode.DRAW
import com.cytavel.data.data.Node.FlushMode.LAYOUT
import com.cytavel.data.data.Node.FlushMode.MEASURE

class CircleNode(parent: Node?) : ShapeNode(parent) {

    override fun onLayout(paint: Paint) {
        if (flushMode == LAYOUT) {
            flushMode = MEASURE
        }
    }

    override fun onMeasure(paint: Paint) {
        if (flushMode == MEASURE) {
            val nonRotatedPoints = bounds.nonRotatedPoints
            val path: Path = obtainPath()
            // Width is point index 2 minus 0, height is 7 minus 1; the rect starts at 0,0, so the
            // oval is in the node's own coordinates.
            val rect = RectF(0F, 0F, nonRotatedPoints[2] - nonRotatedPoints[0], nonRotatedPoints[7] - nonRotatedPoints[1])
            path.addOval(rect, Path.Direction.CW)
            path.close()
            flushMode = DRAW
        }
    }

    /**
     * The argument is not used; a fresh CircleNode is filled by ShapeNode.copy.
     */
    override fun copy(node: Node?): CircleNode {
        val circleNode = super.copy(CircleNode(this.parent))
        return circleNode as CircleNode
    }
}
