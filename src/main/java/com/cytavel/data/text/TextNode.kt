/*
 * Represents a block of text as a tree node that lays itself out into line children, builds glyph
 * outlines into its path, and can be broken into word or character children. Setters record how
 * much work is stale in flushMode: layout, layoutSeed, font and text demand LAYOUT, while
 * textSize, lineSpacing and letterSpacing demand MEASURE. onLayout asks getAlgorithm for lines,
 * turns each into a child TextNode stacked vertically, then calls onMeasure, which fills a
 * childless node's path from charPosition and moves flushMode to DRAW. charPosition maps character
 * offsets in text to rectangles with baseline points, and split, packRectangle and copy all work
 * from it.
 */
package com.cytavel.data.text

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.SparseArray
import com.cytavel.data.data.Fontable
import com.cytavel.data.data.Layoutable
import com.cytavel.data.data.Node
import com.cytavel.data.data.PathNode
import com.cytavel.data.data.transform
import com.cytavel.data.files.Bounds
import common.isLetterSpacingAllowed
import common.splitOn
import app.tracking.Logger

class TextNode(parent: Node?, text: String, private var isLetterSpaceEnabled: Boolean) : PathNode(parent), Layoutable,
    Fontable {

    override var layout: Int = -1
        set(value) {
            field = value
            flushMode = FlushMode.LAYOUT
        }

    override var layoutSeed: Int = -1
        set(value) {
            field = value
            flushMode = FlushMode.LAYOUT
        }

    override var font: Int = -1
        set(value) {
            field = value
            flushMode = FlushMode.LAYOUT
        }

    var textSize: Float = 0f
        set(value) {
            field = value
            flushMode = FlushMode.MEASURE
        }

    /**
     * Has no flush side effect; getAlgorithm overwrites it on every full layout according to the
     * layout code.
     */
    var textAlign: Paint.Align = Paint.Align.LEFT

    var lineSpacing: Float = 0f
        set(value) {
            field = value
            flushMode = FlushMode.MEASURE
        }

    var letterSpacing: Float = 0f
        set(value) {
            field = value
            flushMode = FlushMode.MEASURE
        }

    var text: String = text
        set(value) {
            // The flag is recomputed from the new text before storing it, so it always matches the
            // current string.
            isLetterSpaceEnabled = isLetterSpacingAllowed(value)
            field = value
            flushMode = FlushMode.LAYOUT
        }


    /**
     * Marked transient, so it can be null after deserialization; the charPosition getter recreates
     * an empty array in that case.
     */
    @Transient
    var _charPosition: SparseArray<PentF>? = SparseArray()

    var charPosition: SparseArray<PentF>
        get() {
            if (_charPosition == null) {
                _charPosition = SparseArray()
            }
            return requireNotNull(_charPosition)
        }
        set(value) {
            _charPosition = value
        }

    /**
     * The number of characters this TextNode has
     */
    val characterCount get() = charPosition.size()

    /**
     * For a leaf, grows the inherited rectangle to cover every character rectangle; nodes with
     * children rely on the base result only.
     */
    override val packRectangle: RectF get() {
        val rectF = super.packRectangle
        if (hasChildren().not()) {
            charPosition.asList().forEach {
                val (l, t, r, b) = it
                rectF.left = l.coerceAtMost(rectF.left)
                rectF.top = t.coerceAtMost(rectF.top)
                rectF.right = r.coerceAtLeast(rectF.right)
                rectF.bottom = b.coerceAtLeast(rectF.bottom)
            }
        }
        return rectF
    }

    /**
     * Children are drawn first, each inside its own transform, and the node's own drawing comes
     * last, on top.
     */
    override fun onDraw(canvas: Canvas, paint: Paint) {
        for (child in children) {
            transform(canvas) { child.onDraw(canvas, paint) }
        }
        super.onDraw(canvas, paint)
    }

    /**
     * 1. Clear out all the metadata of the TextNode
     * 2. Lay out each line as a child, stacked vertically
     * 3. Measure the result
     */
    override fun onLayout(paint: Paint) {
        // A full rebuild discards children, character data, path and letter spacing before new
        // lines are built.
        if (flushMode == FlushMode.LAYOUT) {
            removeAllChildren()
            charPosition.clear()
            path = null
            // This setter also sets flushMode to MEASURE, which does not matter here because the
            // LAYOUT branch has already been chosen.
            letterSpacing = 0f

            val algorithm = getAlgorithm(this, paint)
            val lines = algorithm.buildLines()
            lineSpacing = algorithm.line.lineSpacing
            var offsetY = 0f
            val linesChildren = lines.map {
                val text = it.toTextNode(this, isLetterSpaceEnabled)
                paint.typeface = getTypeface(text.font)
                val renderer = Renderer()
                renderer.layOut(text, paint, isLetterSpaceEnabled)
                // Lines stack downwards: with line heights 40 and 30 and lineSpacing 10, the
                // children move by 0 and 50, and offsetY ends at 90.
                text.bounds.movePath(0f, offsetY)
                offsetY += text.bounds.height() + lineSpacing
                text.flushMode = FlushMode.MEASURE
                text
            }

            // Several lines become children; a single line is folded back into this node by taking
            // its character data and size, so the node stays a leaf.
            if (linesChildren.isNotEmpty()) {
                if (linesChildren.size > 1) {
                    addChildren(linesChildren)
                } else {
                    charPosition = linesChildren.first().charPosition
                    textSize = linesChildren.first().textSize
                }
            }
            flushMode = FlushMode.MEASURE
            // Bounds are saved because onMeasure lays this node out again; a leaf gets its
            // previous box back afterwards.
            val copyOfBounds = Bounds(bounds)
            onMeasure(paint)
            if (!hasChildren()) {
                bounds.set(copyOfBounds)
            }
        } else {
            // Without a pending layout, only the children are recomputed here.
            children.forEach { it.onCompute(paint) }
        }
    }

    override fun onMeasure(paint: Paint) {
        //for text with children
        children.forEach { it.onCompute(paint) }

        if (flushMode == FlushMode.MEASURE) {
            //for text without children
            if (!hasChildren()) {
                paint.typeface = getTypeface(font)
                Renderer().layOut(this, paint, isLetterSpaceEnabled)
                val path = obtainPath()

                // Each entry's text runs from its key to the next key, or to the end for the last
                // one: keys 0 and 2 in a five-character text give substrings [0,2) and [2,5).
                charPosition.asList().forEachIndexed { index, it ->
                    val endIndex = if (index + 1 < charPosition.size()) charPosition.keyAt(index + 1) else text.length
                    val subtext = text.substring(charPosition.keyAt(index), endIndex)
                    paint.getTextPath(subtext, 0, subtext.length, it.baseX, it.baseY, TEMP_TEXT_CALCULATION_PATH)
                    path.addPath(TEMP_TEXT_CALCULATION_PATH)
                }
            }
            // DRAW is reached only from MEASURE; any other mode is left unchanged here.
            flushMode = FlushMode.DRAW
        }
    }

    /**
     * Size and letter spacing scale only on a leaf, because with children those values live on the
     * line nodes; line spacing scales in both cases.
     */
    override fun scale(factor: Float) {
        super.scale(factor)
        if (!hasChildren()) {
            textSize *= factor
            letterSpacing *= factor
        }
        lineSpacing *= factor
    }

    override fun split() {
        val splittable = isSplittable()
        if (splittable) {
            val splitList = mutableListOf<Node>()
            Logger.infoWithClassName(this, "text to split: $text")
            // With spaces, each run of non-space entries becomes one child and space entries
            // become separators; without spaces, every entry becomes its own child.
            if (text.contains(" ")) {
                // group consecutive non-space characters into words
                (0 until charPosition.size())
                    .map { if (text[charPosition.keyAt(it)] != ' ') it else -1 }
                    .splitOn(-1)
                    .forEach {
                        splitList.add(split(this, it.first(), it.size))
                    }
            } else {
                for (i in 0 until charPosition.size()) {
                    splitList.add(split(this, i, 1))
                }
            }
            removeAllChildren()
            addChildren(splitList)

            Logger.infoWithClassName(this, "Stripping Child info from Parent")
            // After splitting, the parent keeps its bounds but no character data or path of its
            // own, so only the children draw glyphs.
            charPosition.clear()
            path = null
            // keep this bounds
        }
    }

    /**
     * Returns the text covered by a range of charPosition entries; when the range reaches the last
     * entry, it ends at the end of the text.
     */
    private fun getText(node: TextNode, startIndex: Int, characters: Int): String {
        val start = charPosition.keyAt(startIndex)
        val end = if (startIndex + characters == charPosition.size()) node.text.length else charPosition.keyAt(
            startIndex + characters
        )
        return node.text.substring(start, end)
    }

    /**
     * Builds a child covering a range of entries, copying size, spacing, font, layout and property
     * from the source node.
     */
    private fun split(node: TextNode, startIndex: Int, characters: Int): TextNode {
        val subArray = (startIndex until startIndex + characters).map { charPosition.valueAt(it) }
        return if (subArray.isNotEmpty()) {
            TextNode(
                node,
                getText(node, startIndex, characters),
                isLetterSpaceEnabled
            ).also {
                it.bounds.set(subArray.getTextBounds())
                it.textSize = node.textSize
                it.letterSpacing = node.letterSpacing
                it.font = node.font
                it.layout = node.layout
                it.property.set(node.property)
                // Set last because the font and layout setters above leave flushMode at LAYOUT;
                // this avoids a full relayout of the child.
                it.flushMode = FlushMode.MEASURE
            }
        } else {
            TextNode(node, "", isLetterSpaceEnabled)
        }
    }

    /**
     * Requires a non-empty list: horizontal extent comes from the first and last rectangles,
     * vertical extent from the smallest top and largest bottom.
     */
    private fun List<PentF>.getTextBounds(): Bounds {
        val x1 = this.first().left
        val x2 = this.last().right
        val y1 = this.minBy { it.top }.top
        val y2 = this.maxBy { it.bottom }.bottom
        return Bounds().apply {
            set(x1, y1, x2, y1, x2, y2, x1, y2)
        }
    }

    /**
     * Only a leaf with at least two character entries can be split.
     */
    override fun isSplittable() = hasChildren().not() && characterCount > 1

    /**
     * The copy takes this node's parent, not the argument; flushMode is copied after the setters,
     * because they would otherwise leave it at LAYOUT.
     */
    override fun copy(node: Node?): TextNode {
        return TextNode(parent, text, isLetterSpaceEnabled).also {
            it.layout = layout
            it.layoutSeed = layoutSeed
            it.font = font
            it.lineSpacing = lineSpacing
            it.letterSpacing = letterSpacing
            it.textSize = textSize
            it.textAlign = textAlign
        }.also {
            it.charPosition = charPosition.clone()
            it.flushMode = flushMode
        }.let {
            super.copy(it) as TextNode
        }
    }

    override fun scale(factor: Float, px: Float, py: Float) {
        super.scale(factor, px, py)
        if (!hasChildren()) {
            textSize *= factor
            letterSpacing *= factor
        }
        lineSpacing *= factor
    }


}
