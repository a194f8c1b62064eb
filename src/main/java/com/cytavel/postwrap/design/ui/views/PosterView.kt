/*
 * Draws a bitmap centred in the view on top of a faint white rectangle of the same size, following
 * the zoom of a DesignerView. As that view's OnTransformListener, it receives the scale and pivot
 * and applies them to the canvas before drawing.
 */
package com.cytavel.postwrap.design.ui.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class PosterView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), DesignerView.OnTransformListener {

    private var bitmap: Bitmap? = null
    private var pivotX = 0f
    private var pivotY = 0f
    private var scale = 1f
    private val paint: Paint

    init {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Alpha 40 out of 255 makes the backing rectangle only faintly visible.
        paint.color = Color.argb(40, 255, 255, 255)
        this.paint = paint
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    override fun onTransformChanged(scale: Float, pivotX: Float, pivotY: Float) {
        this.scale = scale
        this.pivotX = pivotX
        this.pivotY = pivotY
        invalidate()
    }

    fun setBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Scaling comes first, so the rectangle and the bitmap zoom together around the same pivot
        // that DesignerView uses.
        canvas.scale(scale, scale, pivotX, pivotY)
        bitmap?.let { bitmap ->
            val startX = (canvas.width - bitmap.width) / 2f
            val startY = (canvas.height - bitmap.height) / 2f
            canvas.drawRect(
                startX, startY, startX + bitmap.width, startY + bitmap.height, paint
            )
            // A null paint draws the bitmap without the translucent paint used for the rectangle.
            canvas.drawBitmap(bitmap, startX, startY, null)
        }
    }
}
