package palette

import android.graphics.Color
import androidx.core.graphics.ColorUtils
import colour.ColourSource
import kotlin.math.abs

/**
 * An HSV colour wheel. A tone runs from -100 (fully shaded to the source's dark colour) through 0
 * (the pure hue) to 100 (fully tinted to its light colour).
 */
class ColourWheel(private val source: ColourSource) {

    /**
     * The colour at [hue] (degrees, 0..330 in steps of 30 from ColourPairFactory) and [tone].
     */
    fun hsvOf(hue: Float, tone: Float): FloatArray {
        // hue % 360 wraps the split complements. For example, 300 + 210 = 510 becomes 150.
        val pure = Color.HSVToColor(floatArrayOf(hue % 360, 1f, 1f))
        // The tone is capped at 100, so the blend ratio stays within 0..1. A tone of -40 lands 40%
        // of the way to the dark colour.
        val mixed = ColorUtils.blendARGB(pure, if (tone < 0) source.dark else source.light, abs(tone).coerceAtMost(100f) / 100)
        return FloatArray(3).also { Color.colorToHSV(mixed, it) }
    }

    /**
     * The split complements of [hue] (150 and 210 degrees away) at the same [tone].
     */
    fun hsvVariantsOf(hue: Float, tone: Float): List<FloatArray> =
        listOf(150f, 210f).map { hsvOf(hue + it, tone) }

    /**
     * An opaque box colour to put behind text of [color]: the colour mixed most of the way to the
     * source's dark or light end, whichever contrasts more with it.
     */
    fun backgroundColorFor(color: Int): Int {
        // ColorUtils.calculateContrast rejects a translucent background, so the alpha is forced to
        // 255 first.
        val opaque = ColorUtils.setAlphaComponent(color, 255)
        // On a tie the dark end is used.
        val end = if (ColorUtils.calculateContrast(source.dark, opaque) >= ColorUtils.calculateContrast(source.light, opaque)) source.dark else source.light
        return ColorUtils.blendARGB(opaque, end, 0.85f)
    }
}
