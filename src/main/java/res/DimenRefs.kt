package res

import com.telvelio.postwrap.R

object DimenRefs {
    @JvmField val cancelIconSize = R.dimen.cancel_icon_size
    @JvmField val cancelLineWidth = R.dimen.cancel_line_width
}
