/*
 * Draws up to three layers in this order: a filled circle in the colour, the icon, and the font
 * sample in white. The colour is kept apart from the icon and the font sample, so a swatch can sit
 * under either one.
 */
package app.panel.item

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * A panel button: shows an icon, a colour swatch or a font sample ("Aa"), on top of its
 * background. Setting an icon drops the font sample and the other way round; 0 clears an icon or
 * a colour.
 */
open class PanelItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var drawable: Drawable? = null
    private var color = 0
    private var typeface: Typeface? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
    }

    init {
        isClickable = true
    }

    fun setDrawable(@DrawableRes id: Int) {
        drawable = if (id == 0) null else ContextCompat.getDrawable(context, id)
        typeface = null
        invalidate()
    }

    fun setColor(color: Int) {
        this.color = color
        invalidate()
    }

    fun setText(typeface: Typeface) {
        this.typeface = typeface
        drawable = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Uses the smaller side so the circle and the text fit a view that is not square. For
        // example, a 100x60 view gives a circle radius of 24.
        val size = minOf(width, height)
        // Colour 0 is fully transparent and means no swatch.
        if (color != 0) {
            paint.color = color
            canvas.drawCircle(width / 2f, height / 2f, size * 0.4f, paint)
        }
        drawable?.let {
            // size / 5 is integer division, so 60 gives an inset of 12. The bounds use the full
            // width and height, so on a view that is not square the icon fills an area that is not
            // square either.
            val inset = size / 5
            it.setBounds(inset, inset, width - inset, height - inset)
            it.draw(canvas)
        }
        typeface?.let {
            paint.typeface = it
            paint.color = Color.WHITE
            paint.textSize = size * 0.4f
            // Centres the text vertically. Ascent is negative, so subtracting half of (descent +
            // ascent) moves the baseline below the middle by half the glyph height.
            val baseline = height / 2f - (paint.descent() + paint.ascent()) / 2
            canvas.drawText("Aa", width / 2f, baseline, paint)
        }
    }
}
