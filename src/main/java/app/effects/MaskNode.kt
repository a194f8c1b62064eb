/*
 * Draws its first path child minus the area of the other path children, then paints the overlap
 * using the last path child's property. The text properties layout, layoutSeed and font read from
 * the first text node among the path children. Setting them writes to all such text nodes and sets
 * LAYOUT. Flush handling follows LAYOUT, MEASURE, DRAW: onLayout attaches listeners, onMeasure
 * combines the paths with MaskMatrixHolder's matrix, and onDraw paints the outline and then the
 * layers.
 */
package app.effects

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.cytavel.data.data.Fontable
import com.cytavel.data.data.Layoutable
import com.cytavel.data.data.Node
import com.cytavel.data.data.PathNode
import com.cytavel.data.data.PathProperty
import com.cytavel.data.data.transform
import com.cytavel.data.text.TextNode

class MaskNode(parent: Node?) : PathNode(parent), Layoutable, Fontable, Node.FlushModeChangeListener {

    /**
     * Property and path pairs drawn after the own outline. onMeasure clears this list and adds
     * exactly one entry.
     */
    private val layers = arrayListOf<Pair<PathProperty, Path>>()

    override var layout: Int
        get() {
            // 0 if no text node is among the path children, as for the font.
            return collectPathChildren()
                .filterIsInstance<TextNode>()
                .map { it.layout }
                .firstOrNull() ?: 0
        }
        set(value) {
            // The value is forwarded to every text child, and LAYOUT makes the next pass recompute
            // the mask.
            collectPathChildren()
                .filterIsInstance<TextNode>()
                .forEach { it.layout = value }
            this.flushMode = FlushMode.LAYOUT
        }

    override var layoutSeed: Int
        get() {
            return collectPathChildren()
                .filterIsInstance<TextNode>()
                .map { it.layoutSeed }
                .firstOrNull() ?: 0
        }
        set(value) {
            collectPathChildren()
                .filterIsInstance<TextNode>()
                .forEach { it.layoutSeed = value }
            this.flushMode = FlushMode.LAYOUT
        }

    override var font: Int
        get() {
            return collectPathChildren()
                .filterIsInstance<TextNode>()
                .firstOrNull()?.font ?: 0
        }
        set(value) {
           collectPathChildren()
               .filterIsInstance<TextNode>()
               .forEach { it.font = value }
            this.flushMode = FlushMode.LAYOUT
        }

    override fun copy(parent: Node?): MaskNode {
        return super.copy(MaskNode(this.parent)) as MaskNode
    }

    override fun onChange(flushMode: FlushMode) {
        if (flushMode.value > this.flushMode.value) {
            this.flushMode = flushMode
        }
    }

    override fun onLayout(paint: Paint) {
        attachFlushListeners()
        if (this.flushMode == FlushMode.LAYOUT) {
            this.flushMode = FlushMode.MEASURE
        }
    }

    override fun onMeasure(paint: Paint) {
        if (this.flushMode == FlushMode.MEASURE) {
            // With no path child, nothing is rebuilt, but the mode still advances to DRAW.
            val maskSource = findFirstPath()
            maskSource?.let {
                it.onCompute(paint)
                // The list repeats the last child, so that child is computed twice.
                collectPathChildren().forEach {
                    it.onCompute(paint)
                }
                MaskMatrixHolder.getMatrix().reset()
                val clipPath = Path()
                // The clip holds the other path children, not the first one itself.
                collectPathChildren().drop(1).forEach { node ->
                    appendNodePath(node, clipPath)
                }
                // The first child's path goes into this node's own path, from obtainPath.
                appendNodePath(it, this.obtainPath())
                val overlap = Path()
                // The overlap is the part of the first child covered by the clip.
                overlap.op(this.path!!, clipPath, Path.Op.INTERSECT)
                layers.clear()
                // The overlap layer is painted with the last path child's property.
                layers.add(collectPathChildren().last().property to overlap)
                // The own outline keeps only the part outside the clip. With a single child A, the
                // outline becomes A minus A, and the whole of A is drawn as the layer.
                this.path?.op(clipPath, Path.Op.DIFFERENCE)
            }
            this.flushMode = FlushMode.DRAW
        }
    }

    /**
     * The outline is drawn with this node's property, then each layer is drawn on top with its own
     * property.
     */
    override fun onDraw(canvas: Canvas, paint: Paint) {
        transform(canvas) {
            path?.let { outline ->
                property.transform(paint) {
                    canvas.drawPath(outline, paint)
                }
            }
            layers.forEach { (prop, layerPath) ->
                prop.transform(paint) {
                    canvas.drawPath(layerPath, paint)
                }
            }
        }
    }

    private fun attachFlushListeners() {
        this.children.forEach { child ->
            child.forEach { it.flushListener = this }
        }
    }

    /**
     * Returns the first PathNode among the direct children.
     */
    private fun findFirstPath(): PathNode? {
        return this.children
            .filterIsInstance<PathNode>()
            .firstOrNull()
    }

    private fun collectPathChildren(): List<PathNode> {
        // The last child is appended again, so [A, B] yields [A, B, B]. last() throws on an empty
        // child list, so every caller, getters included, needs at least one child.
        return (this.children + this.children.last()).filterIsInstance<PathNode>()
    }

    /**
     * Same combining rules as in CropNode, but using MaskMatrixHolder's matrix.
     */
    private fun appendNodePath(node: PathNode, path: Path) {
        when (node) {
            is TextNode -> {
                appendTextPath(node, path)
            }
            else -> {
                node.transform(MaskMatrixHolder.getMatrix()) {
                    node.path?.let { nodePath ->
                        path.addPath(nodePath, MaskMatrixHolder.getMatrix())
                    }
                }
            }
        }
    }

    /**
     * Nested text children are appended before this node's own path, each inside this node's
     * transform.
     */
    private fun appendTextPath(node: TextNode, path: Path) {
        node.children.forEach { child ->
            node.transform(MaskMatrixHolder.getMatrix()) {
                if (child is TextNode) {
                    appendTextPath(child, path)
                }
            }
        }
        node.transform(MaskMatrixHolder.getMatrix()) {
            node.path?.let { textPath ->
                path.addPath(textPath, MaskMatrixHolder.getMatrix())
            }
        }
    }
}
