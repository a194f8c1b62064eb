package res

import com.telvelio.postwrap.R

object ColorRefs {
    @JvmField val cancelLineColor = R.color.cancel_line_color
}
