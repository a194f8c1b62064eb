package com.cytavel.data.data

/**
 * Only the offset scales; the radius keeps its value.
 */
data class Shadow(var x: Float, var y: Float, var radius: Float, var color: Int) {
    fun scale(scale: Float) {
        x *= scale
        y *= scale
    }
}
