/*
 * Draws an X with a stroke that starts at two dp. Its colour and width are then read from
 * resources by the setters, and each setter redraws the view.
 */
package app.ui.cancel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat

/**
 * A clickable "X": two diagonal lines inset by a quarter of the view's size.
 */
class CancelIconView(context: Context) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        // Two density-independent pixels, turned into pixels once at construction.
        strokeWidth = 2 * resources.displayMetrics.density
    }

    init {
        isClickable = true
    }

    fun setLineColor(@ColorRes color: Int) {
        paint.color = ContextCompat.getColor(context, color)
        invalidate()
    }

    fun setLineWidth(@DimenRes width: Int) {
        paint.strokeWidth = resources.getDimension(width)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val insetX = width / 4f
        val insetY = height / 4f
        // The inset is a quarter on each axis, so a view that is not square gives a flatter or a
        // steeper X.
        canvas.drawLine(insetX, insetY, width - insetX, height - insetY, paint)
        canvas.drawLine(width - insetX, insetY, insetX, height - insetY, paint)
    }
}
