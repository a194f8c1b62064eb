package colour

import android.graphics.Color

/**
 * The end points of a colour wheel's tones: tints mix towards [light], shades towards [dark].
 */
open class ColourSource(val light: Int = Color.WHITE, val dark: Int = Color.BLACK)
