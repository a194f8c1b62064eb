package poster.template

import android.graphics.RectF
import colour.ColourSource
import com.cytavel.data.data.RootNode
import com.cytavel.data.files.Poster
import com.cytavel.data.text.FontManager
import palette.ColourPairFactory
import palette.ColourWheel
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

/**
 * Room kept between a text slot and the poster edge: the widest frame inset (60) and half its stroke.
 */
private const val FRAME_ROOM = 70f

/**
 * A poster design: it sizes the poster and builds its node tree. Colours, layout, font and the
 * random draws are chosen once per template, so one build is one design.
 */
abstract class PosterTemplate(protected val configuration: TemplateConfig) {

    /**
     * The one random source of the template.
     */
    protected val random = Dice(Random.Default)

    /**
     * First the text and frame colour, second the page colour.
     */
    protected val colors: Pair<Int, Int> =
        ColourPairFactory(ColourWheel(ColourSource())).createColourPair(random.nextInt(132), random.nextInt(100000))
    protected val Pair<Int, Int>.foreground get() = first
    protected val Pair<Int, Int>.background get() = second

    /**
     * Text layout id, 0..6 (see TextNode's layouts).
     */
    protected val textLayout = random.nextInt(0, 7)

    /**
     * Font index into FontManager.
     */
    protected val textFont = random.nextInt(max(1, FontManager.getCount()))

    /**
     * By default the requested size is kept. Templates override this to change it.
     */
    open fun adjustSize(posterSize: Poster.Size): Poster.Size = posterSize

    /**
     * Colours, layout and font are fixed at construction, so repeated calls build the same design.
     */
    abstract fun createNode(posterSize: RectF): RootNode

    /**
     * One slot per text: the texts are stacked in equal rows inside a margin that leaves room for
     * the frames the templates draw around a text. On a poster drawn small (the nodes are built in
     * screen pixels) that room is at most a tenth of the shorter side, so the rows keep their size.
     */
    fun layoutTexts(texts: List<String>, rect: RectF): List<RectF> {
        val side = min(rect.width(), rect.height())
        // For example, a 1080×1920 rect gives min(70, 108) + 54 = 124, and a 300×400 rect gives 30
        // + 15 = 45.
        val margin = min(FRAME_ROOM, side * 0.1f) + side * 0.05f
        val inner = RectF(rect.left + margin, rect.top + margin, rect.right - margin, rect.bottom - margin)
        // A single text gets no gap. Otherwise rows are separated by half the margin.
        val gap = if (texts.size > 1) margin / 2 else 0f
        // With no texts this divides by zero and gives Infinity without throwing. The map over no
        // indices then returns an empty list.
        val rowHeight = (inner.height() - gap * (texts.size - 1)) / texts.size
        return texts.indices.map {
            val top = inner.top + it * (rowHeight + gap)
            RectF(inner.left, top, inner.right, top + rowHeight)
        }
    }

    /**
     * The random draws of a template, under the names the templates call them by; ranges are
     * [from, until).
     */
    class Dice(private val random: Random) {
        fun nextInt(until: Int) = random.nextInt(until)
        fun nextInt(from: Int, until: Int) = random.nextInt(from, until)
        /**
         * The result lies in [from, until). For example, from 2 until 6 gives 2 + r·4.
         */
        fun nextFloat(from: Int, until: Int) = from + random.nextFloat() * (until - from)
        /**
         * This is the Int draw returned as a Float, so it only yields whole numbers.
         */
        fun randomInt(from: Int, until: Int) = nextInt(from, until).toFloat()
    }
}
