package app.text

import android.graphics.Paint
import android.graphics.Rect
import com.cytavel.data.files.Bounds
import java.util.ArrayList
import kotlin.math.abs
import kotlin.math.max
import app.tracking.Logger

/**
 * Keeps lines pretty neat in a box while ideally keeping the text size as high as possible.
 */
class HeightFitLayout(line: Line, bounds: Bounds, paint: Paint) : TextLayout(line, bounds, paint) {
    private val textBounds = Rect()
    /**
     * Reused result buffer: index 0 height, index 1 widest line.
     */
    private val measuredSize = FloatArray(2) // height, maxWidth


    private var lineSpacing = 0.0f

    /**
     * Wraps the text at the largest size whose lines fit the bounds' height.
     * Returns no lines when no size fits.
     */
    override fun buildLines(): List<Line> {
        val lineList = ArrayList<Line>()

        val textLines = getTrimmedLines()
        var minTextSize = 1
        var maxTextSize = 1000
        var textLinesCut: MutableList<String>? = null

        var i = 0
        // Binary search for the largest text size whose wrapped lines fit the height, giving up after 50 tries.
        while (textLinesCut == null) {
            i++
            if (i > 50) {
                Logger.error("HeightFitAlgorithm", "getLines : Bounds = $bounds")
                Logger.logExceptionDefaultTag(HeightFitException("HeightFitAlgorithm exceeded", i))

                break
            }

            // Integer midpoint, e.g. 1 and 1000 give 500.
            val textSize = ((maxTextSize - minTextSize) / 2) + minTextSize
            val initLines = wrapAll(textLines, textSize, paint)
            if (initLines != null) {
                measureLines(initLines, textSize, paint, measuredSize)
                val measuredHeight = measuredSize[0]

                val closeEnough = abs(measuredHeight - bounds.height()) <= 5

                // Close enough: settle on this size, shrinking further if still too tall.
                if (maxTextSize - minTextSize <= 2 || closeEnough) {
                    if (measuredHeight > bounds.height()) {
                        // The settled size may still be too tall, so it steps down one unit at a
                        // time.
                        textLinesCut = reduceToFit(textLines, paint, textSize, measuredHeight)
                        if (textLinesCut == null) {
                            break
                        }
                    } else {
                        textLinesCut = initLines
                    }
                } else if (measuredHeight > bounds.height()) {
                    maxTextSize = textSize
                } else {
                    minTextSize = textSize
                }
            } else {
                // Some word does not fit the width at this size, so only smaller sizes are tried.
                maxTextSize = textSize
            }
        }

        if (textLinesCut != null) {
            for (text in textLinesCut) {
                val out = Line(text, line.textAlign, 0F, 0F)
                // Reads paint's current size, which is the size left by the last wrap or measure
                // call.
                out.textSize = paint.textSize
                lineList.add(out)
            }
        }

        // lineSpacing is the value from the last measureLines call, not necessarily from the
        // chosen size.
        line.lineSpacing = lineSpacing
        return lineList
    }

    /**
     * Finds where the next break should be based on white spaces.
     *
     * If the character at [start] is not a space but the one after it is, the break goes after that space;
     * otherwise it goes after the next space at or after [start].
     *
     * @param start Starting position to search for a break.
     * @param text Text to search for a break.
     * @return Position of the next break in `text` after `start`, or the text length at the end or if no space follows.
     */
    fun findBreak(text: String, start: Int): Int {
        var newStart = start
        // A start at or past the last character breaks at the end of the text.
        if (newStart >= text.length - 1) {
            newStart = text.length
        } else {
            // A single character before a space breaks right after that space.
            if ((text[newStart] != ' ') && ((newStart + 1) < text.length) && (text[newStart + 1] == ' ')) {
                newStart += 1
            } else {
                newStart = text.indexOf(" ", newStart)
            }


            newStart = if (newStart != -1) newStart + 1 else text.length
        }
        if (newStart >= text.length) {
            newStart = text.length
        }
        return newStart
    }

    /**
     * Lowers the text size one step at a time until the wrapped [textLines] fit the bounds' height.
     *
     * @param textLines Initial line split (each entry is one intended row).
     * @param paint Paint used to measure and wrap lines.
     * @param textSize Text size to start lowering from.
     * @param targetHeight Height measured at [textSize].
     * @return A fitted line set, or null when no smaller size could be wrapped.
     */
    private fun reduceToFit(
        textLines: List<String>,
        paint: Paint,
        textSize: Int,
        targetHeight: Float
    ): MutableList<String>? {
        var measuredHeight = targetHeight
        var fit = textSize
        var result: MutableList<String>? = null
        // Stops when the height fits or the size reaches 0; sizes that cannot be wrapped keep the
        // old height and go on lowering.
        while (measuredHeight > bounds.height() && fit > 0) {
            fit -= 1
            result = wrapAll(textLines, fit, paint)
            if (result != null) {
                measureLines(result, fit, paint, measuredSize)
                measuredHeight = measuredSize[0]
            }
        }

        return result
    }

    /**
     * Wraps a single [text] string into one or more lines at [textSize] that fit the width of the bounds.
     *
     * If a single word doesn't fit, the text won't be wrapped.
     *
     *
     * @param text Text to wrap.
     * @param textSize Text size to build the layout at.
     *
     * @return The text broken into lines on success, or `null` when it cannot be wrapped.
     */
    private fun wrapText(text: String, textSize: Int, paint: Paint): MutableList<String>? {
        paint.setTextSize(textSize.toFloat())
        val paragraphs = ArrayList<String>()

        val length = text.length
        var start = 0
        while (start < length) {
            // Counts how many characters from start fit the bounds' width at this size.
            var len = paint.breakText(text, start, length, true, bounds.width().toFloat(), null)
            if (len == 0) {
                // Not even one character fits.
                return null
            }
            if (start == 0) {
                // The first line backs off one character before searching for a break.
                len -= 1
            }
            var breakNext = findBreak(text, len + start)
            // Returning start means no progress, which would loop forever.
            if (breakNext == start) {
                // A single word too large for our line.
                return null
            }
            var txt = text.substring(start, breakNext).trim()
            var lastBreak = breakNext
            var measuredWidth: Float
            do {
                paint.getTextBounds(txt, 0, txt.length, textBounds)
                measuredWidth = textBounds.width().toFloat()

                if (measuredWidth > bounds.width()) {
                    // Step back to an earlier break until the line gets shorter.
                    var restart: Int
                    // Moves back a character at a time until findBreak yields a different, earlier
                    // break.
                    do {
                        breakNext -= 1
                        if (breakNext < 0) return null
                        restart = findBreak(text, breakNext)
                        if (start == restart) return null
                    } while (restart == lastBreak)

                    txt = text.substring(start, restart).trim()
                    lastBreak = restart
                    breakNext = lastBreak
                }
            } while (measuredWidth > bounds.width())

            paragraphs.add(txt)
            // Continues right after the break; the trailing space was already trimmed from txt.
            start = breakNext
        }

        return paragraphs
    }

    /**
     * Fails as a whole if any paragraph cannot be wrapped at this size.
     */
    private fun wrapAll(textLines: List<String>, textSize: Int, paint: Paint): MutableList<String>? {
        val result: MutableList<String> = ArrayList()

        for (line in textLines) {
            val wrapped = wrapText(line, textSize, paint)
            if (wrapped == null) {
                return null
            }
            result.addAll(wrapped)
        }

        return result
    }

    /**
     * Measures [lines] at [textSize], storing the total height (including line spacing) in `out[0]`
     * and the widest line in `out[1]`. Also updates [lineSpacing].
     *
     * @param lines Lines to evaluate.
     * @param textSize Active text size for this layout pass.
     * @param paint Paint used to measure the lines.
     * @param out Receives the height and width.
     */
    private fun measureLines(lines: List<String>, textSize: Int, paint: Paint, out: FloatArray) {
        var maxLineHeight = 0f
        var totalHeight = 0f
        var maxWidth = 0f
        paint.setTextSize(textSize.toFloat())
        for (line in lines) {
            paint.getTextBounds(line, 0, line.length, textBounds)
            maxLineHeight = max(maxLineHeight, textBounds.height().toFloat())
            maxWidth = max(maxWidth, textBounds.width().toFloat())
            totalHeight += textBounds.height()
        }
        // Spacing is 20% of the tallest line, added once per line, e.g. 3 lines of height 50 give
        // 150 + 30 = 180.
        lineSpacing = maxLineHeight * 0.2f
        totalHeight += lineSpacing * lines.size
        out[0] = totalHeight
        out[1] = maxWidth
    }

    private class HeightFitException(detailMessage: String, counter: Int) :
        Exception("$detailMessage | counter=$counter")
}
