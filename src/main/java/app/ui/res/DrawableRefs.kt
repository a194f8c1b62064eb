package app.ui.res

import com.telvelio.postwrap.R

object DrawableRefs {
    val ic_rotate = R.drawable.ic_rotate
    val image_placeholder = R.drawable.image_placeholder
}
