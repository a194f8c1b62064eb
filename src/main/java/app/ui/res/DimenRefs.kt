package app.ui.res

import com.telvelio.postwrap.R

object DimenRefs {
    val image_box_height = R.dimen.image_box_height
}
