/*
 * Constant string keys for the letter and line spacing handles.
 */
package com.cytavel.data.text

object Keys {

    object Handles {
        const val LETTER_SPACING = "letter_spacing"
        const val LINE_SPACING = "line_spacing"
    }
}
