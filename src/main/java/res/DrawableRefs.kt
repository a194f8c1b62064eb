package res

import com.telvelio.postwrap.R

object DrawableRefs {
    @JvmField val textBoxBackground = R.drawable.text_box_background
}
