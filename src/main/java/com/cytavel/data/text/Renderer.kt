/*
 * Lays out the text of a TextNode that has no children with a Paint, as a single line. It splits
 * the text into words, or into characters when letter spacing is on, and measures each segment. It
 * stores one PentF box per segment in the node's charPosition, keyed by the segment's start index.
 * The summed width then either creates aligned bounds under a TextNode parent or rescales the
 * existing bounds horizontally.
 */
package com.cytavel.data.text

import android.graphics.Paint
import android.graphics.Rect
import android.util.SparseArray
import com.cytavel.data.files.Bounds
import java.text.BreakIterator

class Renderer {

    private val tempRect = Rect()
    /**
     * This is set by each layOut call and read by getBreakIterator, so layOut must assign it
     * before layout runs.
     */
    private var isLetterSpacingEnabled: Boolean = false

    private fun assignWidthBasedOnAlignment(
        textNode: TextNode,
        width: Float,
    ): Bounds {
        val bounds: Bounds = textNode.bounds
        val anchor = bounds.points
        // Scales about the first corner, in x only: with bounds width 200 and line width 150 the
        // factor is 0.75.
        bounds.scalePath(anchor[0], anchor[1], width / bounds.width(), 1f)
        return bounds
    }

    private fun calculateTextPosition(textNode: TextNode, paint: Paint) {
        paint.textSize = textNode.textSize
        paint.textAlign = Paint.Align.LEFT
        val txt = textNode.text
        paint.getTextBounds(txt, 0, txt.length, tempRect)
        // These shift the whole text's ink box to the origin. For example, with bounds left 2 and
        // top -30, every segment is placed 2 further left and at y 30.
        val x = -tempRect.left.toFloat()
        val y = -tempRect.top.toFloat()
        val textHeight = tempRect.height().toFloat()

        val letterSpacing = textNode.letterSpacing
        val charPosition = getCharPosition(textNode)
        val breakIterator = getBreakIterator(txt)

        val lastIndex = txt.length - 1
        var currentX = 0f
        var start = breakIterator.first()
        var end = breakIterator.next()
        while (end != BreakIterator.DONE) {
            val chars = txt.substring(start, end)
            // A single-character text or the final segment uses ink width, so its trailing side
            // bearing is not counted. A trailing space has no ink and uses its advance instead.
            val xOffset: Float = if (txt.length == 1 || end > lastIndex) {
                if (chars != " ") {
                    paint.getTextBounds(chars, 0, chars.length, tempRect)
                    val textWidth = tempRect.width().toFloat()
                    tempRect.right = tempRect.left + textWidth.toInt()
                    textWidth
                } else {
                    val textWidth = paint.measureText(chars, 0, chars.length)
                    paint.getTextBounds(chars, 0, chars.length, tempRect)
                    tempRect.right = tempRect.left + textWidth.toInt()
                    textWidth
                }
            } else {
                val textWidth = paint.measureText(chars, 0, chars.length)
                paint.getTextBounds(chars, 0, chars.length, tempRect)
                // Right is reset to left plus the advance, so the stored box spans the full
                // advance and not just the ink.
                tempRect.right = tempRect.left + textWidth.toInt()
                textWidth
            }
            addRect(charPosition, start, tempRect, currentX + x, y)
            currentX += xOffset + letterSpacing
            start = end
            end = breakIterator.next()
        }
        // Example: segment widths 10 and 12 with spacing 2 advance currentX to 26, and removing
        // the trailing spacing gives 24.
        val lineWidth = currentX - letterSpacing // we don't want any letter spacing at the end
        textNode.charPosition = charPosition
        // New bounds are built only under a TextNode parent; otherwise empty bounds stay empty.
        if (textNode.bounds.isEmpty()) {
            val parent = textNode.parent as? TextNode
            if (parent != null) {
                val parentAlign: Paint.Align = parent.textAlign
                val startX = getX(
                    bounds = parent.bounds,
                    align = parentAlign,
                    textWidth = lineWidth,
                )
                val right = startX + lineWidth
                val bottom = 0 + textHeight
                val bounds = Bounds()
                // Corners run clockwise from the top-left, with the top at 0 and the height equal
                // to the ink height.
                bounds.set(startX, 0f, right, 0f, right, bottom, startX, bottom)
                textNode.bounds = bounds
            }
        } else {
            val bounds = assignWidthBasedOnAlignment(
                textNode = textNode,
                width = lineWidth,
            )
            bounds.setHeight(textHeight)
        }
    }

    private fun getBreakIterator(txt: String): BreakIterator {
        val wordIterator: BreakIterator = if (isLetterSpacingEnabled) {
            BreakIterator.getCharacterInstance()
        } else {
            BreakIterator.getWordInstance()
        }
        val text = txt
        wordIterator.setText(text)
        return wordIterator
    }

    /**
     * A non-empty array is cleared and reused; an empty one is replaced by a new array.
     */
    private fun getCharPosition(textNode: TextNode): SparseArray<PentF> = if (textNode.charPosition.size() == 0) {
        SparseArray()
    } else {
        textNode.charPosition.apply { clear() }
    }

    /**
     * Example: with parent width 300 and text width 100, CENTER gives 100 and RIGHT gives 200.
     */
    private fun getX(bounds: Bounds, align: Paint.Align, textWidth: Float) = when (align) {
        Paint.Align.LEFT -> 0f
        Paint.Align.RIGHT -> bounds.width() - textWidth
        Paint.Align.CENTER -> (bounds.width() / 2f) - (textWidth / 2f)
    }

    private fun addRect(array: SparseArray<PentF>, start: Int, rect: Rect, x: Float, y: Float) {
        val bottom = y + rect.bottom
        // This makes top equal to y plus rect.top, so the box keeps the ink's vertical extent.
        val top = bottom - rect.height()
        val shape = PentF(x + rect.left, top, x + rect.right, bottom, x, y)
        // Keyed by start index, so a repeated index overwrites the earlier box.
        array.put(start, shape)
    }

    fun layOut(
        textNode: TextNode,
        paint: Paint,
        isLetterSpacingEnabled: Boolean,
    ) {
        this.isLetterSpacingEnabled = isLetterSpacingEnabled
        // Nodes with children are not laid out here, and their charPosition and bounds stay
        // unchanged.
        if (!textNode.hasChildren()) {
            calculateTextPosition(textNode, paint)
        }
    }
}
