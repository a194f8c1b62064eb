package app.ui

import com.telvelio.postwrap.R

object StringRefs {
    val storagePermissionExplanation = R.string.storage_permission_explanation
    val storagePermissionAction = R.string.storage_permission_action
}
