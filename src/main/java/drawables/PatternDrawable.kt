package drawables

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

/**
 * Fills its bounds with the pattern's bitmap, repeated as [tileMode] says.
 */
class PatternDrawable(pattern: Drawable, tileMode: Shader.TileMode) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        shader = BitmapShader(bitmapOf(pattern), tileMode, tileMode)
    }

    private fun bitmapOf(pattern: Drawable): Bitmap {
        if (pattern is BitmapDrawable) return pattern.bitmap
        val bitmap = Bitmap.createBitmap(
            pattern.intrinsicWidth.coerceAtLeast(1),
            pattern.intrinsicHeight.coerceAtLeast(1),
            Bitmap.Config.ARGB_8888
        )
        pattern.setBounds(0, 0, bitmap.width, bitmap.height)
        pattern.draw(Canvas(bitmap))
        return bitmap
    }

    override fun draw(canvas: Canvas) {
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

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
