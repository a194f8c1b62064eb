/*
 * Draws its first path child's path with the paths of its other children cut out of it, and
 * rebuilds that shape through a sequence of flush modes. Layout makes this node the flush listener
 * of every node inside its children and moves LAYOUT to MEASURE. Measure computes the children,
 * gathers their paths through the shared MatrixHolder matrix and ends in DRAW. Draw paints the
 * result. Reading the font goes to the text children, and setting it also requests a new layout.
 */
package app.effects

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.cytavel.data.data.Fontable
import com.cytavel.data.data.Node
import com.cytavel.data.data.PathNode
import com.cytavel.data.data.transform
import com.cytavel.data.text.TextNode

class StencilNode(parent: Node?) : PathNode(parent), Fontable, Node.FlushModeChangeListener {

    /**
     * Recurses into the text children first and then adds this node's own path, each inside the
     * node's transform of the shared matrix.
     */
    private fun collectTextPaths(node: TextNode, pathAccumulator: Path) {
        for (child in node.children) {
            node.transform(MatrixHolder.matrix) {
                if (child is TextNode) {
                    collectTextPaths(child, pathAccumulator)
                }
            }
        }
        node.transform(MatrixHolder.matrix) {
            node.path?.let { p -> pathAccumulator.addPath(p, MatrixHolder.matrix) }
        }
    }

    private fun collectPaths(node: PathNode, pathAccumulator: Path) {
        if (node is TextNode) {
            collectTextPaths(node, pathAccumulator)
        } else {
            node.transform(MatrixHolder.matrix) {
                node.path?.let { p -> pathAccumulator.addPath(p, MatrixHolder.matrix) }
            }
        }
    }

    private val firstPathChild: PathNode?
        get() = children.filterIsInstance<PathNode>().firstOrNull()

    // Children left after removing every node reached by iterating the first child
    private val pathChildren: List<PathNode>
        get() = (children - (children.first() as Iterable<Node>)).filterIsInstance<PathNode>()

    private val textPathChildren: List<TextNode>
        get() = pathChildren.filterIsInstance<TextNode>()

    /**
     * Reads the first text child's font, or 0 when there is none. Setting it updates every text
     * child and forces a layout pass.
     */
    override var font: Int
        get() = textPathChildren.firstOrNull()?.font ?: 0
        set(value) {
            for (child in textPathChildren) child.font = value
            flushMode = Node.FlushMode.LAYOUT
        }

    override fun onLayout(paint: Paint) {
        for (child in children) {
            for (c in child) c.flushListener = this
        }
        if (flushMode == Node.FlushMode.LAYOUT) flushMode =
            Node.FlushMode.MEASURE
    }

    override fun onMeasure(paint: Paint) {
        if (flushMode == Node.FlushMode.MEASURE) {
            // The first child's path with the other children's paths cut out of it
            firstPathChild?.let {
                for (child in children) child.onCompute(paint)

                MatrixHolder.matrix.reset()
                val src = Path()
                for (child in pathChildren) {
                    collectPaths(child, src)
                }
                // The first child's paths go into this node's own path, and the combined paths of
                // the other children are then subtracted from it.
                collectPaths(it, obtainPath())
                this.path?.op(src, Path.Op.DIFFERENCE)
            }
            // DRAW is set even when there is no path child, which leaves the previous path in
            // place.
            flushMode = Node.FlushMode.DRAW
        }
    }

    override fun onDraw(canvas: Canvas, paint: Paint) {
        transform(canvas) {
            path?.let { path ->
                property.transform(paint) {
                    canvas.drawPath(path, paint)
                }
            }
        }
    }

    override fun onChange(flushMode: Node.FlushMode) {
        // A change is adopted only when its value is higher, so a pending higher mode is never
        // lowered by a later change with a lower value.
        if (flushMode.value > this.flushMode.value) {
            this.flushMode = flushMode
        }
    }

    override fun copy(newParent: Node?): StencilNode {
        return super.copy(StencilNode(parent)) as StencilNode
    }
}
