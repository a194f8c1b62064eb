/*
 * Mutable paint settings for a path node, so nodes can rescale and overwrite them in place.
 */
package com.cytavel.data.data

import android.graphics.Paint

data class PathProperty(
        var alpha: Int = 255,
        var style: Paint.Style = Paint.Style.FILL,
        var color: Int = 0,
        var strokeWidth: Float = 5f,
        var shadow: Shadow? = null
) {
    /**
     * Stroke width and shadow, offset and radius, scale alike.
     */
    fun scale(scale: Float) {
        strokeWidth *= scale
        shadow?.scale(scale)
    }

    fun set(property: PathProperty) {
        this.alpha = property.alpha
        this.style = property.style
        this.color = property.color
        this.strokeWidth = property.strokeWidth
        // The shadow is copied, so scaling one property leaves the other's shadow alone.
        this.shadow = property.shadow?.copy()
    }
}
