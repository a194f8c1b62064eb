package app.ui.res

import com.telvelio.postwrap.R

object ColorRefs {
    val image_box_background = R.color.image_box_background
    val image_box_button_background = R.color.image_box_button_background
    val image_box_cancel_line = R.color.image_box_cancel_line
}
