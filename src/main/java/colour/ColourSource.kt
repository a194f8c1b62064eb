package colour

import android.graphics.Color

/**
 * The end points of a colour wheel's tones: tints mix towards [light], shades towards [dark].
 */
class ColourSource {
    /**
     * Fixed values: every instance gives the same white and black.
     */
    val light = Color.WHITE
    val dark = Color.BLACK
}
