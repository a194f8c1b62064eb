package app.bidi

import java.text.Bidi

/**
 * Right-to-left text for the poster layouts, which place words from left to right.
 */
object BidiText {

    /**
     * Reorders the words of each line into visual (left-to-right) order; each word keeps its
     * characters in logical order, as drawText shapes a single word itself.
     */
    fun convert(text: String): String = text.split("\n").joinToString("\n") { line ->
        val words = line.split(" ").toTypedArray<Any>()
        // An empty line or a single word has nothing to reorder.
        if (words.size < 2) return@joinToString line
        val bidi = Bidi(line, Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT)
        var start = 0
        val levels = ByteArray(words.size) { i ->
            val word = words[i] as String
            // The level is read at the word's first letter or digit, so leading punctuation does
            // not set its direction; a word with neither uses its first character.
            val level = bidi.getLevelAt(start + word.indexOfFirst { Character.isLetterOrDigit(it) }.coerceAtLeast(0))
            // Adding 1 skips the single space the line was split on; double spaces give empty
            // words that still count one each.
            start += word.length + 1
            level.toByte()
        }
        // Reorders the word array in place by the levels.
        Bidi.reorderVisually(levels, 0, words, 0, words.size)
        words.joinToString(" ")
    }

    /**
     * True when the text runs in one direction only, so that word reordering shows it exactly.
     */
    fun isUnidirectional(text: String): Boolean {
        // The default direction only matters for text with no strong characters.
        val bidi = Bidi(text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT)
        return bidi.isLeftToRight || bidi.isRightToLeft
    }
}
