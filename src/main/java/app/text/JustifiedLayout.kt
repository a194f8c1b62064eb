package app.text

import android.graphics.Paint
import android.graphics.Rect
import android.util.SparseIntArray
import com.cytavel.data.files.Bounds
import java.util.ArrayList
import java.util.Collections
import java.util.Random
import kotlin.math.abs

/**
 * Lays out lines that each span the full width of the bounds, scaled down to fit its height.
 */
open class JustifiedLayout(
    line: Line,
    bounds: Bounds,
    paint: Paint,
    seed: Int
) : TextLayout(line, bounds, paint) {
    /**
     * Drawn once per seed, so splitting choices repeat for the same seed.
     */
    private val jitter: Float = seedRandom(seed.toLong()).nextFloat()
    private val scratchBounds = Rect()


    companion object {
        private const val SOFT_MATCH_TOLERANCE = 20f
    }

    init {
        // Overrides the alignment set in TextLayout because fitted lines are measured from the
        // left edge.
        paint.setTextAlign(Paint.Align.LEFT)
    }

    /**
     * Joins tokens start..endInclusive with single spaces; start must be a valid index.
     */
    fun joinRange(tokens: List<String>, start: Int, endInclusive: Int): String {
        var result = tokens[start]
        var index = start
        while (index < endInclusive) {
            index++
            result += " ${tokens[index]}"
        }
        return result
    }

    /**
     * Main entry: collect the lines and scale them to fit the bounds.
     */
    override fun buildLines(): List<Line> = scaleToBounds(collectLines())

    /**
     * Produce the initial line stack, splitting multi-word paragraphs when the lines don't fill the height.
     *
     * @return ordered list of measured lines ready for scaling
     */
    protected open fun collectLines(): List<Line> {
        val result = ArrayList<Line>()
        val lines = getTrimmedLines()
        val wordCounts = SparseIntArray()
        var totalMeasuredHeight = 0f
        var totalWords = 0

        // First pass: count words and accumulate single-word blocks for sizing
        for (index in lines.indices) {
            val raw = lines[index]
            val words = raw.split(" ")
            val count = words.size
            wordCounts.put(index, count)
            val probe = ArrayList<Line>()
            // Every line is sized to the full width, so the first pass measures the unsplit stack.
            val candidate = createLine(raw.trim())
            result.add(candidate)
            if (count == 1) {
                probe.clear()
                probe.add(candidate)
                // Single-word lines cannot be split, so their height is reserved before sharing
                // the rest.
                totalMeasuredHeight += measureHeight(probe)
            } else {
                totalWords += count
            }
        }

        // If the lines already fill the height, keep them as they are.
        if (measureHeight(result) >= bounds.height()) {
            return result
        }

        // Second pass: allocate space to multiword chunks proportionally.
        result.clear()
        for (index in lines.indices) {
            val raw = lines[index]
            var segments: MutableList<String> = ArrayList()
            val wordCount = wordCounts.get(index)
            if (wordCount == 1) {
                segments.add(raw)
            } else {
                // Each multi-word line gets height in proportion to its word count, e.g. 6 of 12
                // words gets half the remaining space.
                val share = wordCount.toFloat() / totalWords
                val availableHeight = (bounds.height() - totalMeasuredHeight) * share
                segments = splitToFit(raw, availableHeight)
            }

            for (segment in segments) {
                result.add(createLine(segment.trim()))
            }
        }

        return result
    }

    /**
     * Create a [Line] whose text size makes [text] span the width of [bounds].
     */
    fun createLine(text: String): Line {
        // Alignment is copied from the source line; size is computed from the width alone.
        val out = Line(text, line.textAlign, 0f, 0f)
        out.textSize = fitTextSize(text, bounds.width().toFloat(), paint)
        return out
    }

    /**
     * Scale the text sizes and line spacing down so the total height fits the bounds.
     *
     * @param lines Wrapped lines.
     * @return Lines with spacing and text size scaled to fit.
     */
    private fun scaleToBounds(lines: List<Line>): List<Line> {
        val spacing = line.lineSpacing
        val totalHeight = totalHeight(lines, spacing)
        // Only shrinks; a stack already shorter than the bounds keeps scale 1.
        val scale = if (bounds.height() < totalHeight) {
            bounds.height() / totalHeight.toFloat()
        } else {
            1f
        }


        for (item in lines) {
            paint.setTextSize(item.textSize)
            paint.getTextBounds(item.text, 0, item.text.length, scratchBounds)
            // Scales each line's glyph height rather than its text size, so lines keep their
            // proportions to each other.
            val i = scaleTextSize(paint, scratchBounds, scratchBounds.height() * scale)
            item.textSize = i
        }
        // Spacing is scaled by the same factor and stored on the source line, not on each result.
        line.lineSpacing = spacing * scale
        return lines
    }

    /**
     * Returns the total height of the text lines, which is
     * the sum of all heights of all lines plus line spacing.

     * @param lines The lines.
     * @param extraSpacing The spacing to be added after each line.
     * @return The total height of the text lines.
     */
    private fun totalHeight(lines: List<Line>, extraSpacing: Float): Float {
        var height = 0f

        for (item in lines) {
            val txt = item.text
            val textSize = item.textSize
            // Cleared before each measurement so a previous line's bounds are never reused.
            scratchBounds.setEmpty()
            paint.setTextSize(textSize)
            paint.getTextBounds(txt, 0, txt.length, scratchBounds)
            height += (scratchBounds.height() + extraSpacing)
        }

        return height
    }

    /**
     * Re-splits [text] into [count] lines, moving one word at successive positions,
     * until the measured height is close to [target].
     *
     * @param target Height the lines should approximate.
     * @param text Text to split.
     * @param count Number of lines to produce.
     * @return The split lines.
     */
    private fun splitToTarget(
        target: Float,
        text: String,
        count: Int
    ): MutableList<String> {
        var measuredHeight = 0f
        var attempt = 0
        var distributed: MutableList<String> = ArrayList()
        distributed.add(text)
        // Tries successive word moves, at most count - 1 times, until within SOFT_MATCH_TOLERANCE
        // of target.
        while (abs(measuredHeight - target) > SOFT_MATCH_TOLERANCE && attempt < count - 1) {
            attempt += 1
            distributed = splitIntoLines(text, count, attempt - 1)
            measuredHeight = measureHeight(toLineList(distributed))
        }
        return distributed
    }

    /**
     * Distributes [total] segments into [parts] buckets evenly, moving one between the last two buckets
     * depending on the jitter.
     * @param total Total number of segments to split.
     * @param parts Target piece count.
     */
    private fun distribute(total: Int, parts: Int): MutableList<Int> {
        val result: MutableList<Int> = ArrayList()
        if (parts == 1) {
            result.add(total)
            return result
        }
        // Even split with the remainder given to the last buckets, e.g. 7 into 3 gives 2, 2, 3.
        val base = (total.toFloat() / parts).toInt()
        val remainder = total % parts

        for (i in 0..<parts) {
            if (i >= parts - remainder) {
                result.add(base + 1)
            } else {
                result.add(base)
            }
        }
        val last = result[parts - 1]
        val secondLast = result[parts - 2]

        // Jitter below 0.33 moves a word into the last bucket, above 0.66 out of it, and otherwise
        // changes nothing; buckets of 1 are left alone.
        if (last != 1 && secondLast != 1) {
            val e = jitter
            if (e < .33f) {
                result[parts - 1] = last + 1
                result[parts - 2] = secondLast - 1
            } else if (e > .66f) {
                result[parts - 1] = last - 1
                result[parts - 2] = secondLast + 1
            }
        }
        return result
    }

    /**
     * Converts strings into trimmed, sized [Line]s.
     *
     * @param lines Provide the data to convert.
     * @return Lines built from the trimmed strings.
     */
    private fun toLineList(lines: List<String>): List<Line> {
        val list = ArrayList<Line>()

        for (line in lines) {
            list.add(createLine(line.trim()))
        }

        return list
    }

    /**
     * Splits the given [text] into a number of lines whose measured height is close to [target],
     * raising or lowering the line count for at most 20 tries.
     *
     * @param text Text to split.
     * @param target Height the lines should approximate.
     * @return Ordered list of chunked lines.
     */
    private fun splitToFit(
        text: String,
        target: Float
    ): MutableList<String> {
        var measuredHeight = 0f
        var lineCount = 1
        var loops = 0
        var lastCount = 1
        var chunks: MutableList<String> = ArrayList()
        chunks.add(text)
        // Adds lines while too short; the first time the count drops, it hands off to
        // splitToTarget and stops.
        while (abs(measuredHeight - target) > SOFT_MATCH_TOLERANCE) {
            chunks.clear()
            loops += 1
            lastCount = lineCount

            if (measuredHeight > target) {
                lineCount -= 1
            } else {
                lineCount += 1
            }

            if (lastCount > lineCount) {
                chunks = splitToTarget(target, text, lineCount)
                break
            }
            chunks = splitIntoLines(text, lineCount, 0)
            measuredHeight = measureHeight(toLineList(chunks))
            // Caps growth at 20 rounds, returning the last split even if not within tolerance.
            if (loops == 20) {
                return chunks
            }
        }
        return chunks
    }

    /**
     * Splits [text] into [count] pieces, adjusting the piece located at [index] by a single word.
     *
     * @param text Text to split into words.
     * @param count Number of lines to produce.
     * @param index Position in the distribution list that should be adjusted.
     */
    private fun splitIntoLines(text: String, count: Int, index: Int): MutableList<String> {
        val result = ArrayList<String>()
        val words = Regex(" ").split(text, 0)
        val wordCount = words.size
        // One word per line once the count reaches the word count; the result may have fewer lines
        // than asked.
        if (count >= wordCount) {
            result.addAll(words)
            return result
        }
        val distribution = distribute(wordCount, count)
        // Shuffle is seeded from jitter, so bucket order repeats for the same seed.
        Collections.shuffle(distribution, Random((jitter * 100).toLong()))

        if (index != 0) {
            val prev = distribution[index]
            val next = distribution[index + 1]

            // Moves one word from bucket index to the next, never emptying a bucket.
            if (prev != 1) {
                distribution[index] = prev - 1
                distribution[index + 1] = next + 1
            }
        }
        var start = 0

        for (bucketSize in distribution) {
            val end = start + bucketSize - 1
            result.add(joinRange(words, start, end))
            start = end + 1
        }

        return result
    }

    /**
     * Measures the stacked height of [lines], from the top of the first line to the bottom of the last.
     *
     * @param lines Lines to evaluate.
     * @return The stacked height of those lines.
     */
    private fun measureHeight(lines: List<Line>): Float {
        var offset = 0f
        var final = 0f

        for (item in lines) {
            val txt = item.text
            val textSize = item.textSize
            scratchBounds.setEmpty()
            paint.setTextSize(textSize)
            paint.getTextBounds(txt, 0, txt.length, scratchBounds)
            // Adds the previous line's descent plus this line's ascent, stacking glyph boxes with
            // no extra spacing.
            offset += final + -scratchBounds.top

            final = scratchBounds.bottom.toFloat()
        }


        return offset + final
    }

    /**
     * Calculates the text size required to fit a full string of [text] into the [width] provided.
     */
    private fun fitTextSize(text: String, width: Float, paint: Paint): Float {
        // Measured at a large size so integer pixel rounding of the width stays small before
        // scaling linearly.
        val baseTextSize = 1000f

        paint.setTextSize(baseTextSize)
        scratchBounds.setEmpty()
        paint.getTextBounds(text, 0, text.length, scratchBounds)
        // Text size is proportional to width, e.g. 500 px wide at 1000 for a 250 px target gives
        // 500.
        val fittedSize = baseTextSize * width / scratchBounds.width()
        paint.setTextSize(fittedSize)

        return fittedSize
    }

    private fun scaleTextSize(paint: Paint, bounds: Rect, targetHeight: Float): Float {
        val currentHeight = bounds.height().toFloat()
        // Linear rescale: height 40 at size 20 to reach 30 gives 15.
        val final = targetHeight * paint.textSize / currentHeight
        paint.setTextSize(final)

        return final
    }


}
