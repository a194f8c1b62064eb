/*
 * Shares one mutable Matrix that StencilNode resets and reuses when collecting paths.
 */
package app.effects

import android.graphics.Matrix

object MatrixHolder {
    val matrix = Matrix()
}
