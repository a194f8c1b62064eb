/*
 * Holds one shared Matrix that CropNode resets and reuses while building clip paths.
 */
package app.effects

import android.graphics.Matrix

object CropMatrixHolder {

    private val matrix = Matrix()

    fun getMatrix(): Matrix = matrix
}
