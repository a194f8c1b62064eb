package app.ui.res

import com.telvelio.postwrap.R

object AnimatorRefs {
    val rotate_image = R.animator.rotate_image
}
