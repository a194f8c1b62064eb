/*
 * A panel item that acts as a checkable toggle. Each click flips a private checked flag, and that
 * flag adds state_checked to the drawable state so state-list backgrounds can restyle the button.
 * Changes made through setChecked or a click are reported to an optional listener, while
 * markAsSelected writes the same flag directly.
 */
package com.cytavel.postwrap.design.ui.panel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import app.panel.item.PanelItemView

class TogglePanelButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    PanelItemView(context, attrs, defStyleAttr), Checkable {

    private var checked = false

    var onCheckedChangeListener: OnCheckedChangeListener? = null

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Asks for one extra slot so that state_checked can be merged into the returned array
        // without running past its end.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) {
            View.mergeDrawableStates(drawableState, intArrayOf(android.R.attr.state_checked))
        }
        return drawableState
    }

    override fun performClick(): Boolean {
        // Toggles before the superclass runs its click handling, so a click listener already sees
        // the new checked state.
        toggle()
        return super.performClick()
    }

    // Updates the checked state without notifying the listener
    var markAsSelected = false
        set(value) {
            field = value
            checked = value
            refreshDrawableState()
        }

    override fun setChecked(checked: Boolean) {
        this.checked = checked
        // The listener is called on every call, even when the value did not change.
        onCheckedChangeListener?.onCheckedChanged(this, checked)
        refreshDrawableState()
    }

    override fun isChecked() = checked

    override fun toggle() {
        isChecked = !checked
    }

    interface OnCheckedChangeListener {
        fun onCheckedChanged(button: TogglePanelButton, isChecked: Boolean)
    }
}
