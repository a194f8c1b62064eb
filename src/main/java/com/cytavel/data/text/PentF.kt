/*
 * A segment's four box edges plus the x, y origin used to place it.
 */
package com.cytavel.data.text

data class PentF(
        val left: Float,
        val top: Float,
        val right: Float,
        val bottom: Float,
        val baseX: Float,
        val baseY: Float
)
