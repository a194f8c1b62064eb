package app.text

import android.graphics.Paint
import com.cytavel.data.files.Bounds
import java.util.ArrayList

/**
 * Splits a paragraph into groups of one, then two, then three words and so on,
 * the last group taking whatever words are left.
 */
class ExpandingGroupLayout(
    line: Line,
    bounds: Bounds,
    paint: Paint,
    seed: Int
) : TokenizedLayout(line, bounds, paint, seed) {
    /**
     * Group sizes grow by one each time, e.g. 7 words give groups of 1, 2, 3 and 1.
     */
    override fun groupWords(paragraph: String): List<String> {
        val output = ArrayList<String>()
        val words = paragraph.split(" ")

        var start = 0
        var end = 0
        var cycle = 1

        while (start < words.size) {
            cycle += 1

            // The final group is clamped to the last word.
            if (end >= words.size) {
                end = words.size - 1
            }
            output.add(joinRange(words, start, end))

            start = end + 1
            end += cycle
        }
        return output
    }
}
