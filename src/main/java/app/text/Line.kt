/*
 * Record for one laid-out line: its text and alignment, with a text size and spacing that can
 * change.
 */
package app.text

import android.graphics.Paint

data class Line(
    val text: String,
    val textAlign: Paint.Align,
    var textSize: Float,
    var lineSpacing: Float
)
