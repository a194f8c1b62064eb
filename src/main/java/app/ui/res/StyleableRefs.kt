package app.ui.res

import com.telvelio.postwrap.R

object StyleableRefs {
    val ImageBox = R.styleable.ImageBox
    val ImageBox_usePlaceholder = R.styleable.ImageBox_usePlaceholder
}
