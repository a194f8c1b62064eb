/*
 * Shows a confirm dialog offering more fonts. The positive button starts AddFontsActivity from the
 * fragment's context, the negative one only closes the dialog, and showAddFontsDialog hands a new
 * instance to the activity.
 */
package dialogs

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.ui.back.BaseActivity
import com.cytavel.fonts.ui.add.AddFontsActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.telvelio.postwrap.R

/**
 * Offers more fonts; accepting opens the add-fonts screen.
 */
class AddFontsDialog : DialogFragment() {

    /**
     * The dialog is built anew on each onCreateDialog, so a dialog that the fragment manager
     * recreates keeps its title, message and buttons.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.add_fonts_title)
            .setMessage(R.string.add_fonts_message)
            .setPositiveButton(R.string.add_fonts_positive) { _, _ ->
                startActivity(Intent(requireContext(), AddFontsActivity::class.java))
            }
            .setNegativeButton(R.string.add_fonts_negative, null)
            .create()
}

/**
 * Shows the "get more fonts" prompt over the activity.
 */
fun showAddFontsDialog(activity: BaseActivity) {
    // The tag is passed along with the dialog to the activity's showDialog.
    activity.showDialog(AddFontsDialog(), "addFontsDialog")
}
