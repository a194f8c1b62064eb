/*
 * Asks for confirmation in a Material alert dialog and reports a positive answer through a
 * Callback. newFontMigrationDialog creates the fragment and sets that callback before it is shown.
 */
package dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.telvelio.postwrap.R

/**
 * Asks whether the fonts of the old public folder should be copied into the app; confirming
 * calls back.
 */
class FontMigrationDialog : DialogFragment() {

    /**
     * Kept only in this field and not in the fragment's arguments. While it is null, confirming
     * just closes the dialog.
     */
    var callback: Callback? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.font_migration_title)
            .setMessage(R.string.font_migration_message)
            .setPositiveButton(R.string.font_migration_positive) { _, _ -> callback?.onConfirm() }
            .setNegativeButton(R.string.font_migration_negative, null)
            .create()

    interface Callback {
        fun onConfirm()
    }
}

fun newFontMigrationDialog(callback: FontMigrationDialog.Callback): FontMigrationDialog =
    FontMigrationDialog().apply { this.callback = callback }
