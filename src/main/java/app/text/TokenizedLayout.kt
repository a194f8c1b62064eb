/*
 * Builds the justified line stack from word groups that subclasses choose for each trimmed
 * paragraph, each group becoming one full-width line; takeTokens lets them consume words from a
 * shared list.
 */
package app.text

import android.graphics.Paint
import com.cytavel.data.files.Bounds
import java.util.ArrayList

/**
 * JustifiedLayout variant that tokenizes paragraphs into reorganized word groups.
 */
abstract class TokenizedLayout(
    line: Line,
    bounds: Bounds,
    paint: Paint,
    seed: Int
) : JustifiedLayout(line, bounds, paint, seed) {

    override fun collectLines(): List<Line> {
        val lines = ArrayList<Line>()
        for (paragraph in getTrimmedLines()) {
            for (group in groupWords(paragraph)) {
                lines.add(createLine(group))
            }
        }
        return lines
    }

    protected abstract fun groupWords(paragraph: String): List<String>

    fun takeTokens(
        tokens: MutableList<String>,
        from: Int,
        to: Int
    ): String {
        var grouped = ""
        for (i in from..to) {
            // Reads and removes at from on each pass, so to-from+1 tokens leave in order; to <
            // from returns an empty string.
            grouped = "$grouped ${tokens[from]}"
            tokens.removeAt(from)
        }
        return grouped.trim()
    }
}
