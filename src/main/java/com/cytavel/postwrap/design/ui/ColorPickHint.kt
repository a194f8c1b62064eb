package com.cytavel.postwrap.design.ui

import android.content.Context
import android.view.View
import app.editor.HintAnimator

/**
 * The "touch to pick a colour" hint of the eyedropper: the view pulses until the first touch.
 */
class ColorPickHint(context: Context, view: View) {

    /**
     * Made once and reused by every show.
     */
    private val hintAnimator = HintAnimator(context, view)

    fun show() {
        hintAnimator.start()
    }

    fun hide() {
        hintAnimator.cancel()
    }
}
