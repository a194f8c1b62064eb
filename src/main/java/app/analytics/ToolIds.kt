package app.analytics

import com.telvelio.postwrap.R

/**
 * Icons of the panel's fixed items.
 */
object ToolIds {
    val text = R.drawable.ic_add_text
    val image = R.drawable.ic_add_image
    val rectangle = R.drawable.ic_add_rectangle
    val roundRectangle = R.drawable.ic_add_round_rectangle
    val circle = R.drawable.ic_add_circle

    /** The colour wheel. */
    val DEFAULT = R.drawable.ic_color_wheel

    /** The eyedropper. */
    val NONE = R.drawable.ic_eyedropper

    /** More fonts. */
    val PLACEHOLDER = R.drawable.ic_more_fonts
}
