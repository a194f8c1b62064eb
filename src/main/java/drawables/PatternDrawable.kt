/*
 * Draws a tiled bitmap pattern. The source drawable is turned into a bitmap once, at construction,
 * and wrapped in a BitmapShader that fills the current bounds on every draw.
 */
package drawables

import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Shader
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap

/**
 * Fills its bounds with the pattern's bitmap, repeated as [tileMode] says.
 */
class PatternDrawable(pattern: Drawable, tileMode: Shader.TileMode) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        shader = BitmapShader(pattern.toBitmap(), tileMode, tileMode)
    }

    override fun draw(canvas: Canvas) {
        // The shader is placed in canvas coordinates, so the tiles line up with the canvas origin,
        // not with the top-left corner of bounds.
        canvas.drawRect(bounds, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    /**
     * Reports translucent whatever alpha or bitmap is set.
     */
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
