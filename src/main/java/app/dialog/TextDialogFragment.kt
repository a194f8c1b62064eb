/*
 * Shows a dialog with one text box, keeps its content in the text property across recreation, and
 * enables OK only for non-blank text. onCreateDialog inflates the layout, then onActivityCreated
 * restores the saved text, wires OK and cancel, copies each edit back into text and keeps the soft
 * keyboard open. Results leave through Listener: OK passes the box's text, and an image committed
 * from the keyboard passes its URI; both paths dismiss the dialog. The listener field is not
 * saved, so a recreated fragment starts with it null.
 */
package app.dialog

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import app.tracking.Logger
import com.cytavel.uiassets.customviews.ImeEditText
import com.cytavel.uiassets.customviews.TextBoxView
import com.telvelio.postwrap.R

class TextDialogFragment : DialogFragment(),
    View.OnClickListener {

    var text: String? = null
    var listener: Listener? = null
    /**
     * Assigned in onActivityCreated; onClick reads it, so button clicks are handled only after
     * that setup.
     */
    private lateinit var textView: TextBoxView

    private fun configureWindow(dialog: Dialog) {
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the text property, which is read back in onActivityCreated before the views are filled.
        outState.putString("TEXT", text)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        Dialog(requireContext(), theme).apply {
            setContentView(R.layout.text_dialog)
        }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ok -> {
                listener?.onTextConfirmed(textView.text)
                dismiss()
            }
            R.id.cancel -> dismiss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        savedInstanceState?.run {
            text = getString("TEXT")
        }

        dialog?.run {

            val ok = findViewById<View>(R.id.ok)
            ok.setOnClickListener(this@TextDialogFragment)

            findViewById<View>(R.id.cancel)
                .setOnClickListener(this@TextDialogFragment)

            textView = findViewById(R.id.textBoxView)
            textView.cancelView.visibility = View.GONE

            text?.let { text ->
                textView.text = text
                val editText = textView.editText
                // Places the cursor after the last character, for example at position 5 for
                // "hello".
                editText.setSelection(text.length)

                (editText.layoutParams as RelativeLayout.LayoutParams)
                    .setMargins(0, 0, 0, 0)

            }

            // A null or blank text keeps OK disabled at first; the change listener below updates
            // it after that.
            ok.isEnabled = text?.isNotBlank() ?: false
            textView.setOnTextChangedListener { _, text ->
                ok.isEnabled = text.isNotBlank()
                // Qualified to reach the fragment property, because the lambda parameter is also
                // named text.
                this@TextDialogFragment.text = text

            }

            textView.requestFocus()
            // Asks for the soft keyboard to stay visible while the dialog is shown.
            configureWindow(this)
            textView.editText.imeListener = object : ImeEditText.OnImageCommitListener {
                override fun onImageCommitted(uri: Uri) {
                    Logger.debug("TextDialog", "Ime Uri - $uri")
                    // A null image URI is only logged; a real one goes to the listener, then dismiss as
                    // with OK.
                    uri?.let {
                        listener?.onImeUri(it)
                        dismiss()
                    }
                }
            }
        }
    }

    interface Listener {
        fun onTextConfirmed(text: String)
        fun onImeUri(uri: Uri)
    }
}
