package res

import com.telvelio.postwrap.R

object LayoutRefs {
    @JvmField val imeEditText = R.layout.ime_edit_text
}
