/*
 * Draws the first image child clipped to an outline built from the node's path children. The flush
 * mode steps LAYOUT to MEASURE to DRAW. onLayout registers this node as flush listener on the
 * children and computes them. onMeasure rebuilds the clip path from the path children using the
 * shared CropMatrixHolder matrix. onDraw clips the canvas to that path and draws only the image.
 * onChange lets any descendant push the node back to an earlier phase.
 */
package app.effects

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import app.geometry.toPairs
import com.cytavel.data.data.Node
import com.cytavel.data.data.PathNode
import com.cytavel.data.data.transform
import com.cytavel.data.image.ImageNode
import com.cytavel.data.text.TextNode

class CropNode(parent: Node?) : Node(parent), Node.FlushModeChangeListener {

    /**
     * Clip outline rebuilt in onMeasure; the JVM field is marked transient, so serialization that
     * honours transient fields skips it.
     */
    @Transient
    private var path = Path()

    /**
     * Reading this property also moves every child, image nodes included, by (-minX, -minY). For
     * example, corner points (10,20) and (50,60) give RectF(10,20,50,60), and all children shift
     * by (-10,-20).
     */
    override val packRectangle: RectF get() {
        return if (hasChildren()) {
            // Ignore image nodes when calculating the packing rect
            val points = children.filter { it !is ImageNode }
                .map { it.bounds.points.copyOf() }
                .flatMap { it.toList() }
            var maxX = -Float.MAX_VALUE
            var maxY = -Float.MAX_VALUE
            var minX = Float.MAX_VALUE
            var minY = Float.MAX_VALUE
            // Flat coordinates are taken as (x, y) pairs, and pairs with an infinite or NaN
            // coordinate are ignored.
            points.toPairs()
                .filter { it.first.isFinite() && it.second.isFinite() }
                .forEach { (x, y) ->
                    minX = x.coerceAtMost(minX)
                    minY = y.coerceAtMost(minY)
                    maxX = x.coerceAtLeast(maxX)
                    maxY = y.coerceAtLeast(maxY)
                }
            children.forEach { it.bounds.movePath(-minX, -minY) }
            RectF(minX, minY, maxX, maxY)
        } else {
            RectF()
        }
    }

    override fun copy(parent: Node?): CropNode {
        return super.copy(CropNode(this.parent)) as CropNode
    }

    /**
     * A reported mode is adopted only when its value is greater than the current mode's value, so
     * a weaker change never lowers pending work.
     */
    override fun onChange(flushMode: FlushMode) {
        if (flushMode.value > this.flushMode.value) {
            this.flushMode = flushMode
        }
    }

    /**
     * Listeners are attached on every layout pass, so children added since the previous pass also
     * report their changes.
     */
    override fun onLayout(paint: Paint) {
        attachFlushListeners()
        if (this.flushMode == FlushMode.LAYOUT) {
            this.children.forEach { it.onCompute(paint) }
            this.flushMode = FlushMode.MEASURE
        }
    }

    /**
     * Without an image child the old path is kept, but the mode still advances to DRAW.
     */
    override fun onMeasure(paint: Paint) {
        if (this.flushMode == FlushMode.MEASURE) {
            getImageChildOf()?.let {
                children.forEach { it.onCompute(paint) }
                // The shared matrix is reset so each rebuild starts from identity.
                CropMatrixHolder.getMatrix().reset()
                // A fresh Path replaces the old clip rather than appending to it.
                this.path = Path()
                collectPathChildren().forEach { node ->
                    appendNodePath(node, this.path)
                }
            }
            this.flushMode = FlushMode.DRAW
        }
    }

    /**
     * Path children only shape the clip and are never drawn themselves.
     */
    override fun onDraw(canvas: Canvas, paint: Paint) {
        transform(canvas) {
            canvas.clipPath(path)
            getImageChildOf()?.onDraw(canvas, paint)
        }
    }

    /**
     * Text nodes take the recursive text route. Other nodes add their own path, mapped through the
     * shared matrix inside the node's transform block.
     */
    private fun appendNodePath(node: PathNode, path: Path) {
        when (node) {
            is TextNode -> {
                appendTextPath(node, path)
            }
            else -> {
                node.transform(CropMatrixHolder.getMatrix()) {
                    node.path?.let { nodePath ->
                        path.addPath(nodePath, CropMatrixHolder.getMatrix())
                    }
                }
            }
        }
    }

    /**
     * Nested text children are appended first, each inside this node's transform on the shared
     * matrix. Then this node's own path is added.
     */
    private fun appendTextPath(node: TextNode, path: Path) {
        node.children.forEach { child ->
            node.transform(CropMatrixHolder.getMatrix()) {
                if (child is TextNode) {
                    appendTextPath(child, path)
                }
            }
        }
        node.transform(CropMatrixHolder.getMatrix()) {
            node.path?.let { textPath ->
                path.addPath(textPath, CropMatrixHolder.getMatrix())
            }
        }
    }

    private fun collectPathChildren(): List<PathNode> {
        return this.children.filterIsInstance<PathNode>()
    }

    private fun getImageChildOf(): ImageNode? {
        return children.filterIsInstance<ImageNode>().firstOrNull()
    }

    /**
     * Each node reached by iterating each child gets this node as its flush listener, so its
     * changes reach onChange.
     */
    private fun attachFlushListeners() {
        this.children.forEach { child ->
            child.forEach { it.flushListener = this }
        }
    }
}
