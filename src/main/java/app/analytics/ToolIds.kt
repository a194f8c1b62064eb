/*
 * Maps the panel's fixed items to drawable resource ids. Each value is an id, such as
 * PanelItemView.setDrawable takes, and not a loaded drawable.
 */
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

    val colorWheel = R.drawable.ic_color_wheel

    val eyedropper = R.drawable.ic_eyedropper

    val moreFonts = R.drawable.ic_more_fonts
}
