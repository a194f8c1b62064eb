/*
 * Keeps the colour as an HSL triple that both drawing and touch read and change. onDraw paints
 * each ring with a SweepGradient whose stops change only that ring's component of the current
 * colour, so moving one component changes the gradients of the other rings. A touch picks a ring
 * at ACTION_DOWN by its distance from the centre. Every later event of that gesture then sets the
 * component from the angle, and ACTION_UP clears the ring and reports the colour.
 */
package com.cytavel.pikolo

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.graphics.ColorUtils
import com.cytavel.pikolo.listeners.SimpleColorSelectionListener
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/**
 * An HSL colour wheel of three rings: hue outside, then saturation, then lightness; the centre
 * shows the colour. Touching a ring sets its component from the angle (clockwise from 3 o'clock);
 * the listener hears the colour once, when the finger lifts.
 */
class HSLColorPicker @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Hue is in degrees from 0 to 360, and saturation and lightness run from 0 to 1, as ColorUtils
     * expects. The triple starts at pure red.
     */
    private val hsl = floatArrayOf(0f, 1f, 0.5f)
    private var listener: SimpleColorSelectionListener? = null
    /**
     * -1 while no ring is being touched; otherwise 0 for hue, 1 for saturation and 2 for
     * lightness.
     */
    private var activeRing = -1
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    val color: Int
        get() = ColorUtils.HSLToColor(hsl)

    fun setColor(color: Int) {
        ColorUtils.colorToHSL(color, hsl)
        invalidate()
    }

    fun setColorSelectionListener(listener: SimpleColorSelectionListener?) {
        this.listener = listener
    }

    /**
     * For example, a 200 px view gives an outerRadius of 95 and a ringWidth of 19. Ring 0 is
     * centred at 85.5, ring 1 at 66.5 and ring 2 at 47.5.
     */
    private val outerRadius get() = minOf(width, height) / 2f * 0.95f
    private val ringWidth get() = outerRadius / 5f

    /** Radius of the middle of ring [index]: 0 hue, 1 saturation, 2 lightness. */
    private fun ringRadius(index: Int) = outerRadius - ringWidth * (index + 0.5f)

    /**
     * STEPS + 1 stops are spread evenly round the circle from 3 o'clock, where a SweepGradient
     * starts. For hue the two ends match; for the other rings the colour jumps from value 1 back
     * to 0 there.
     */
    private fun ringColors(index: Int): IntArray = IntArray(STEPS + 1) { step ->
        val value = step.toFloat() / STEPS
        val stop = hsl.copyOf()
        when (index) {
            0 -> stop[0] = value * 360f
            1 -> stop[1] = value
            else -> stop[2] = value
        }
        ColorUtils.HSLToColor(stop)
    }

    private fun ringValue(index: Int) = when (index) {
        0 -> hsl[0] / 360f
        1 -> hsl[1]
        else -> hsl[2]
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        ringPaint.strokeWidth = ringWidth
        for (index in 0..2) {
            val radius = ringRadius(index)
            ringPaint.shader = SweepGradient(cx, cy, ringColors(index), null)
            canvas.drawCircle(cx, cy, radius, ringPaint)
            // Marks the ring's current value.
            val angle = ringValue(index) * 2 * Math.PI
            paint.color = Color.WHITE
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = ringWidth / 8
            // A value of 0.25 gives a quarter turn, which lands at 6 o'clock because screen y
            // grows downwards. This matches the gradient's clockwise direction.
            canvas.drawCircle(
                cx + radius * cos(angle).toFloat(), cy + radius * sin(angle).toFloat(),
                ringWidth / 3, paint
            )
        }
        paint.style = Paint.Style.FILL
        paint.color = color
        // The disc stops one ring width inside ring 2's middle line, which leaves a gap of half a
        // ring width. In the 200 px example its radius is 47.5 - 19 = 28.5.
        canvas.drawCircle(cx, cy, ringRadius(2) - ringWidth, paint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val dx = event.x - width / 2f
        val dy = event.y - height / 2f
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val distance = hypot(dx, dy)
                activeRing = (0..2).firstOrNull {
                    // A down counts only within half a ring width of a ring's middle line. In the
                    // example, a down 70 px from the centre picks ring 1 (66.5 ± 9.5). A down 20
                    // px from the centre picks none, and returning false lets the event go on.
                    Math.abs(distance - ringRadius(it)) <= ringWidth / 2
                } ?: -1
                if (activeRing == -1) return false
            }
            MotionEvent.ACTION_CANCEL -> {
                activeRing = -1
                // A cancel drops the gesture without telling the listener; the components already
                // changed stay.
                return true
            }
        }
        // atan2 gives a value from -π to π with y pointing down. Dividing by 2π and adding 1 to
        // negative results maps a touch straight above the centre (-π/2) to 0.75.
        var fraction = (atan2(dy, dx) / (2 * Math.PI)).toFloat()
        if (fraction < 0) fraction += 1f
        when (activeRing) {
            0 -> hsl[0] = fraction * 360f
            1 -> hsl[1] = fraction
            2 -> hsl[2] = fraction
        }
        invalidate()
        // Only the lift reports to the listener; the down and the moves update the view alone.
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            activeRing = -1
            listener?.onColorSelected(color)
        }
        return true
    }

    companion object {
        /**
         * With STEPS + 1 stops, the hue ring moves 30 degrees from one stop to the next.
         */
        private const val STEPS = 12
    }
}
