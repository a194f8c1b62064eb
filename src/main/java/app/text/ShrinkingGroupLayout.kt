/*
 * Splits a paragraph on single spaces and forms groups backwards from the last word, each earlier
 * group one word longer. Each index span goes to takeTokens, and the groups come back in paragraph
 * order.
 */
package app.text

import android.graphics.Paint

import com.cytavel.data.files.Bounds

class ShrinkingGroupLayout(line: Line, bounds: Bounds, paint: Paint, seed: Int) :
    TokenizedLayout(line, bounds, paint, seed) {

    override fun groupWords(paragraph: String): List<String> {
        val sentences: MutableList<String> = ArrayList()

        val words = paragraph.split(" ").toMutableList()

        var x = words.size - 1
        var y = words.size - 1

        // Groups are built from the last word backwards, each earlier group taking one more word
        var count = 0
        while (y >= 0) {
            count++
            if (x < 0) {
                x = 0
            }
            sentences.add(
                0,
                takeTokens(words, x, y)
            )
            // With six words, the spans passed are (5,5), then (3,4), then (0,2), after which y is
            // -1. With fewer words left than the next group needs, x is clamped to 0.
            y = x - 1
            x = y - count
        }
        return sentences
    }
}
