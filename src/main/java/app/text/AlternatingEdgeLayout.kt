/*
 * Splits a paragraph into word groups that grow by one word each round, taken from the front and
 * the back in turn, keeping words in reading order.
 */
package app.text

import android.graphics.Paint
import com.cytavel.data.files.Bounds
import java.util.ArrayList

/**
 * Takes growing groups of words alternately off the front and back of a paragraph.
 */
class AlternatingEdgeLayout(
    line: Line,
    bounds: Bounds,
    paint: Paint,
    seed: Int
) : TokenizedLayout(line, bounds, paint, seed) {

    override fun groupWords(paragraph: String): List<String> {
        val result = ArrayList<String>()
        val paragraphLines = paragraph.split(" ")
        val tokens: MutableList<String> = paragraphLines.toMutableList()
        val fronts = ArrayList<String>()
        val backs = ArrayList<String>()
        var grouping = 0

        while (!tokens.isEmpty()) {
            var start = grouping

            val maxGrouping = tokens.size - 1
            // The clamp stops the front take from indexing past the remaining tokens.
            if (grouping > maxGrouping) start = tokens.size - 1


            val grouped = takeTokens(tokens, 0, start)
            if (grouped.isNotEmpty()) fronts.add(grouped)

            val backStart = tokens.size - 1 - grouping
            start = if (backStart < 0) 0 else backStart

            val lastGrouped = takeTokens(tokens, start, tokens.size - 1)


            if (lastGrouped.isNotEmpty()) {
                // Back groups are prepended, so after the fronts they read in order; words a to j
                // give a | b c | d e f | g | h i | j, and an empty take adds nothing.
                backs.add(0, lastGrouped)
            }

            grouping++
        }

        result.addAll(fronts)
        result.addAll(backs)
        return result
    }


}
