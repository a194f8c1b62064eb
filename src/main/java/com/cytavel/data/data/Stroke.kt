/*
 * Holds a stroke's alpha, color and width; scale multiplies only the width.
 */
package com.cytavel.data.data

data class Stroke(
    var alpha: Int = 0xFF,
    var color: Int = 0,
    var strokeWidth: Float = 5f
) {

    fun scale(scale: Float) {
        strokeWidth *= scale
    }

}
