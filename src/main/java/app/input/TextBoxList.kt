/*
 * Manages a vertical list of editable text boxes in a LinearLayout, one RelativeLayout row each,
 * with a single add button that moves between rows. Texts are tracked in entries keyed by each
 * box's view id, and every restore, edit or removal reports the full list to the listener. State
 * is saved into and restored from a Bundle, and image commits from any box are passed on to the
 * supplied IME listener.
 */
package app.input

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.view.children
import com.cytavel.uiassets.customviews.ImeEditText
import com.cytavel.uiassets.customviews.TextBoxView
import com.telvelio.postwrap.R
import java.io.Serializable
import java.util.Random

class TextBoxList(
    private val container: LinearLayout,
    private val addButton: View,
    bundle: Bundle?,
    private val imeListener: ImeEditText.OnImageCommitListener,
    private val listener: (List<String>) -> Unit
) : TextBoxView.OnCancelListener,
    TextBoxView.OnTextChangedListener,
    ImeEditText.OnImageCommitListener {

    /**
     * Rows created by addTextBox are tracked in order; a box first seen through onTextChanged is
     * appended at the end.
     */
    private val entries = mutableListOf<Text>()

    init {
        setupView(bundle)
    }

    private fun setupView(bundle: Bundle?) {
        bundle?.run {
            // The unchecked cast yields null for anything that is not a List. An empty list is
            // ignored, which leaves the layout's own rows in place.
            val texts = getSerializable(BUNDLE_TEXT) as? List<String>
            texts?.takeIf { it.isNotEmpty() }?.let {
                setTexts(it)
                // A restore is reported to the listener at once, as an edit would be.
                listener(getTexts())
            }
        }
        // Runs after any restore, so the row from the layout is wired too.
        attachListeners()
        updateCancelVisibility()
    }

    // Every text box gets its own row; the add button is moved into the newest row
    private fun addTextBox(text: String) {
        val textBox = createTextBox(text)
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val padding = container.context.resources.getDimension(R.dimen.input_textbox_vertical_margin).toInt()
        params.setMargins(0, padding, 0, padding)
        // After setTexts empties the container, the add button is still a child of its detached
        // row, so casting its parent to RelativeLayout still works.
        RelativeLayout(container.context).apply {
            addView(textBox, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { addRule(RelativeLayout.LEFT_OF, addButton.id) })
            (addButton.parent as RelativeLayout).removeView(addButton)
            addView(addButton, addButton.layoutParams)
            container.addView(this, params)
        }
        entries.add(Text(textBox.id, text))
    }

    private fun createTextBox(text: String?) = TextBoxView(container.context, Random().nextInt(999999)).apply {
        text?.let { editText.setText(it) }
        setOnCancelListener(this@TextBoxList)
        setOnTextChangedListener(this@TextBoxList)
        editText.imeListener = this@TextBoxList
    }

    /**
     * Assumes every container child is a RelativeLayout row; returns null when the row holds no
     * TextBoxView.
     */
    private fun getTextBoxAt(index: Int): TextBoxView? =
        (container.getChildAt(index) as RelativeLayout).children.find { it is TextBoxView } as? TextBoxView

    private fun updateCancelVisibility() {
        // Only applies with a single row: an empty lone box hides its cancel control, since
        // cancelling would just clear it.
        if (container.childCount == 1) {
            val textBox = getTextBoxAt(0)
            textBox?.takeIf { it.editText.text.toString().isEmpty() }?.cancelView?.visibility = View.INVISIBLE
        }
    }

    // If the removed row holds the add button, it is handed to the previous row first
    private fun removeTextBoxAt(index: Int) {
        val child = container.getChildAt(index)
        // findViewById searches the row's descendants; the first row has no previous row to take
        // the button.
        if (child.findViewById<View>(addButton.id) != null && index > 0) {
            val newParent = container.getChildAt(index - 1) as RelativeLayout
            (addButton.parent as RelativeLayout).removeView(addButton)
            newParent.addView(addButton, addButton.layoutParams)
        }
        container.removeViewAt(index)
    }

    private fun attachListeners() {
        for (i in 0 until container.childCount) {
            val textBox = getTextBoxAt(i)
            textBox?.setOnCancelListener(this)
            textBox?.setOnTextChangedListener(this)
            textBox?.editText?.imeListener = this
        }
    }

    override fun onCancel(id: Int) {
        val view = container.findViewById<TextBoxView>(id)
        // Each box sits directly in its row, so the row index comes from the box's parent.
        val index = container.indexOfChild(view.parent as View)
        // The last remaining box is cleared instead of removed, so the list never becomes empty;
        // the clear then reaches the listener through onTextChanged.
        if (container.childCount == 1) {
            clearTextAt(index)
        } else {
            removeTextBoxAt(index)
            // An unknown id leaves entries as they are, but the listener is still notified.
            entries.find { it.id == id }?.run { entries.remove(this) }
            listener(getTexts())
            updateCancelVisibility()
        }
    }

    override fun onTextChanged(id: Int, text: String) {
        // Only the first row's cancel control toggles with emptiness; other rows' controls are
        // left alone here.
        getTextBoxAt(0)?.takeIf { it.id == id }?.cancelView?.let {
            it.visibility = if (text.isEmpty()) View.INVISIBLE else View.VISIBLE
        }
        // Updates the tracked text, or starts tracking a box that addTextBox never created, such
        // as the row from the layout.
        entries.find { it.id == id }?.run { this.text = text } ?: entries.add(Text(id, text))
        listener(getTexts())
    }

    fun setTexts(texts: List<String>) {
        // Replaces everything: rows and entries are cleared, then one row is built per text. An
        // empty list leaves no rows at all.
        container.removeAllViews()
        entries.clear()
        texts.forEach { addTextBox(it) }
    }

    fun getTexts(): List<String> = entries.map { it.text }

    private fun clearTextAt(index: Int) {
        val textBox = getTextBoxAt(index)
        textBox?.editText?.setText("")
    }

    override fun onImageCommitted(uri: Uri) = imeListener.onImageCommitted(uri)

    fun saveState(outState: Bundle) {
        // map returns an ArrayList, which is Serializable, so the cast holds.
        outState.putSerializable(BUNDLE_TEXT, getTexts() as Serializable)
    }

    private data class Text(val id: Int, var text: String)

    companion object {
        private const val BUNDLE_TEXT = "BUNDLE_TEXT"
    }
}
