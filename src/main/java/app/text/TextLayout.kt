package app.text

import android.graphics.Paint
import com.cytavel.data.files.Bounds
import java.util.ArrayList
import java.util.Random

/**
 * Holds a [line] with its [bounds] and [paint], and provides [buildLines]
 * to wrap and scale text to fit the space. Subclasses implement layout strategies.
 */
abstract class TextLayout(val line: Line, val bounds: Bounds, val paint: Paint) {
    /**
     * One shared Random per layout; seedRandom reseeds it and returns the same instance, so
     * sequences repeat for equal seeds.
     */
    private val random = Random()
    fun seedRandom(seed: Long): Random {
        random.setSeed(seed)
        return random
    }


    init {
        // Runs in the base constructor, before subclass initializers, which may overwrite the
        // alignment.
        paint.setTextAlign(line.textAlign)
    }

    abstract fun buildLines(): List<Line>

    /**
     * Splits on newlines, trims control characters and spaces, and drops blank lines; the result
     * can be empty.
     */
    fun getTrimmedLines(): List<String> {
        val split = line.text.split("\n")
        val list = ArrayList<String>()
        for (raw in split) {
            val trimmed = raw.trim { it <= ' ' }
            if (trimmed.isNotEmpty()) {
                list.add(trimmed)
            }
        }
        return list
    }
}
