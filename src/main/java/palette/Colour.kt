package palette

import kotlin.random.Random

/**
 * Colour that represents a foreground and background pair of colours
 */
data class Colour(
    val foreground: List<Int>,
    val background: Int
) {
    /**
     * Picks a foreground with Random.Default rather than a seeded source, so the same palette can
     * give different foregrounds across calls. It throws NoSuchElementException if foreground is
     * empty.
     */
    fun toPair(): Pair<Int, Int> = foreground.random(Random.Default) to background
}
