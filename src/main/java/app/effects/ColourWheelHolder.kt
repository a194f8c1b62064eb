/*
 * Builds one shared ColourWheel lazily, on first access, for all callers.
 */
package app.effects

import colour.ColourSource
import palette.ColourWheel

object ColourWheelHolder {
    val colourWheel by lazy { ColourWheel(ColourSource()) }
}
