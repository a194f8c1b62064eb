package app.ui

import com.telvelio.postwrap.R

object LayoutRefs {
    val baseActivity = R.layout.activity_base
    val textDialog = R.layout.text_dialog
}
