package com.cytavel.postwrap.design.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A row of [DOTS] dots for the designs kept while browsing; the current one is filled.
 */
class PageDotsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * One-based: 1..DOTS.
     */
    var currentDot = 1
        private set
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    /**
     * Marks [dot] (1..[DOTS]) as the current design and shows the row.
     */
    fun setCurrentDot(dot: Int) {
        // Out-of-range values are clamped: 0 marks the first dot, 15 the tenth.
        currentDot = dot.coerceIn(1, DOTS)
        show()
        invalidate()
    }

    /**
     * Hides the row until the next [setCurrentDot]: there is nothing to page through yet.
     */
    fun reset() {
        visibility = GONE
    }

    fun show() {
        visibility = VISIBLE
    }

    override fun onDraw(canvas: Canvas) {
        // DOTS + 1 gaps: on a 440 px view the step is 40 and the dots sit at 40..400.
        val step = width / (DOTS + 1f)
        // Capped by half the height so dots are not clipped.
        val radius = minOf(step / 4f, height / 2f)
        for (dot in 1..DOTS) {
            paint.style = if (dot == currentDot) Paint.Style.FILL else Paint.Style.STROKE
            canvas.drawCircle(step * dot, height / 2f, radius, paint)
        }
    }

    companion object {
        const val DOTS = 10
    }
}
