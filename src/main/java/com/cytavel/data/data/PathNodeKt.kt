/*
 * Helpers that load a PathProperty or Stroke into a Paint for one draw call and put the paint back
 * afterwards, plus copying of stroke lists.
 */
@file:JvmName("PathNodeKt")

package com.cytavel.data.data

import android.graphics.Matrix
import android.graphics.Paint

/**
 * Shared scratch matrix; each user resets it first, so no scale carries over between calls.
 */
internal val MATRIX = Matrix()

private fun Paint.config(property: PathProperty) {
    this.color = property.color
    this.style = property.style
    this.alpha = property.alpha
    this.strokeWidth = property.strokeWidth
    if (property.shadow != null) {
        this.setShadowLayer(property.shadow!!.radius, property.shadow!!.x, property.shadow!!.y, property.shadow!!.color)
    } else {
        this.clearShadowLayer()
    }
}

private fun Paint.config(stroke: Stroke) {
    this.color = stroke.color
    this.alpha = stroke.alpha
    this.strokeWidth = stroke.strokeWidth
}

/**
 * Widths accumulate over copies, each entry adding the already grown previous one: with STROKE
 * style, width 5 and strokes [2, 3], the result is [7, 10]; with FILL nothing is added to the
 * first, giving [2, 5].
 */
fun List<Stroke>.forDraw(property: PathProperty): List<Stroke> {
    val extendValue = if (property.style != Paint.Style.FILL) property.strokeWidth else 0f
    return map { it.copy() }
            .apply {
                forEachIndexed { index, stroke ->
                    if (index == 0) {
                        stroke.strokeWidth += extendValue
                    } else {
                        stroke.strokeWidth += this[index - 1].strokeWidth
                    }
                }
            }
}

/**
 * Appends copies without clearing what the list already holds.
 */
fun MutableList<Stroke>.set(strokes: List<Stroke>) {
    strokes.forEach {
        add(it.copy())
    }
}

fun Stroke.transform(paint: Paint, body: () -> Unit) {
    val color = paint.color
    val style = paint.style
    val alpha = paint.alpha
    val strokeWidth = paint.strokeWidth

    paint.config(this)
    // Set after config, which leaves style untouched.
    paint.style = Paint.Style.STROKE

    body()

    paint.color = color
    paint.style = style
    paint.alpha = alpha
    paint.strokeWidth = strokeWidth
}

fun PathProperty.transform(paint: Paint, body: () -> Unit) {
    val color = paint.color
    val style = paint.style
    val alpha = paint.alpha
    val strokeWidth = paint.strokeWidth

    paint.config(this)

    body()

    paint.color = color
    paint.style = style
    paint.alpha = alpha
    paint.strokeWidth = strokeWidth
    // The previous shadow is not saved, so it is cleared rather than restored.
    paint.clearShadowLayer()
}
