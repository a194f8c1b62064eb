/*
 * Holds one shared Matrix that MaskNode resets and reuses while combining child paths.
 */
package app.effects

import android.graphics.Matrix

object MaskMatrixHolder {

    private val matrix = Matrix()

    fun getMatrix(): Matrix = matrix
}
