package app.ui

import com.telvelio.postwrap.R

/** Views of layout/text_dialog. */
object IdRefs {
    val ok = R.id.ok
    val cancel = R.id.cancel
    val textBoxView = R.id.textBoxView
}
