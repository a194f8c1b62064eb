/*
 * Resets a Paint for anti-aliased drawing and supplies a translucent yellow overlay color.
 */
package app.selection

import android.graphics.Color
import android.graphics.Paint

fun Paint.setupPaint(color: Int, style: Paint.Style, strokeWidth: Float) {
    reset()
    flags = Paint.ANTI_ALIAS_FLAG
    this.color = color
    this.style = style
    this.strokeWidth = strokeWidth
}

fun overlayColor() = Color.argb(130, 255, 255, 0)
