/*
 * Maps an integer code to a new NodeEffect instance. Codes 0 to 7 each select one effect, and any
 * other value falls back to UngroupEffect.
 */
package app.effects

object EffectFactory {

    fun forType(type: Int): NodeEffect {
        return when (type) {
            0 -> UngroupEffect()
            1 -> StrokeCycleEffect()
            2 -> AlphaShiftEffect()
            3 -> ShadowEffect()
            4 -> TextHighlightEffect()
            5 -> TextOutlineEffect()
            6 -> StencilWrapEffect()
            7 -> ImageCropEffect()
            else -> UngroupEffect()
        }
    }
}
