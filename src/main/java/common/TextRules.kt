package common

/**
 * Whether [text] may be laid out glyph by glyph, with per-character breaking and letter spacing.
 * False for right-to-left text and for characters that join or combine with their neighbours
 * (marks, joiners, emoji and other surrogate pairs), which fall apart when drawn one by one.
 */
fun isLetterSpacingAllowed(text: String): Boolean = text.none { c ->
    Character.isSurrogate(c) || Character.getType(c).toByte() in JOINING_TYPES ||
        Character.getDirectionality(c) in RTL_DIRECTIONS
}

/**
 * Character's type constants are Bytes, hence getType is converted to Byte above.
 */
private val JOINING_TYPES = setOf(
    Character.NON_SPACING_MARK, Character.ENCLOSING_MARK, Character.COMBINING_SPACING_MARK, Character.FORMAT
)

private val RTL_DIRECTIONS = setOf(
    Character.DIRECTIONALITY_RIGHT_TO_LEFT, Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC,
    Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING, Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE
)

/**
 * Splits the list at each [separator], dropping the separators and empty groups.
 */
fun <T> List<T>.splitOn(separator: T): List<List<T>> =
    fold(mutableListOf(mutableListOf<T>())) { groups, item ->
        if (item == separator) groups.add(mutableListOf()) else groups.last().add(item)
        // [a, sep, sep, b] gives [[a], [b]]; an empty list gives [].
        groups
    }.filter { it.isNotEmpty() }
