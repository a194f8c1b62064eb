package com.cytavel.data.data

/**
 * The offset and the blur radius scale together, so a scaled poster keeps the same shadow.
 */
data class Shadow(var x: Float, var y: Float, var radius: Float, var color: Int) {
    fun scale(scale: Float) {
        x *= scale
        y *= scale
        radius *= scale
    }
}
