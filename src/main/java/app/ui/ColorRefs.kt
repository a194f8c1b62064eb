package app.ui

import com.telvelio.postwrap.R

object ColorRefs {
    val snackbarAction = R.color.snackbar_action
}
