/*
 * Exposes all eight AspectRatio presets as one shared list in enum declaration order.
 */
package app.input

import app.input.AspectRatio.*

object AspectRatios {

    private val ratios: List<AspectRatio> = listOf(
        SQUARE,
        SD_VGA,
        SD_SVGA,
        SD_XGA,
        HD_WXGA,
        HD_FWXGA,
        HD_PLUS,
        HD_FHD
    )
    fun getRatios(): List<AspectRatio> = ratios
}
