/*
 * Finds where a selection handle sits on the unrotated bounds. Corner handles read a corner
 * straight from the point array, edge handles use the midpoint of two corners, and CENTER and
 * SURFACE are special cases.
 */
package app.selection

import android.graphics.PointF
import com.cytavel.data.files.Bounds

fun handlePoint(position: HandlePosition, bounds: Bounds): PointF {
    // Read as x,y pairs in the order top-left, top-right, bottom-right, bottom-left, matching the
    // cases below.
    val points = bounds.nonRotatedPoints
    return when (position) {
        HandlePosition.TOP_LEFT -> PointF(points[0], points[1])
        HandlePosition.TOP_MID -> points.midpoint(0, 1, 2, 3).let { PointF(it.x, it.y) }
        HandlePosition.TOP_RIGHT -> PointF(points[2], points[3])
        HandlePosition.MID_RIGHT -> points.midpoint(2, 3, 4, 5).let { PointF(it.x, it.y) }
        HandlePosition.BOTTOM_RIGHT -> PointF(points[4], points[5])
        HandlePosition.BOTTOM_MID -> points.midpoint(4, 5, 6, 7).let { PointF(it.x, it.y) }
        HandlePosition.BOTTOM_LEFT -> PointF(points[6], points[7])
        HandlePosition.MID_LEFT -> points.midpoint(0, 1, 6, 7).let { PointF(it.x, it.y) }
        HandlePosition.CENTER -> bounds.center
        // SURFACE has no spot on the box and maps to the origin.
        HandlePosition.SURFACE -> PointF(0f, 0f)
    }
}

private fun FloatArray.midpoint(x1: Int, y1: Int, x2: Int, y2: Int): PointF {
    val p1 = PointF(this[x1], this[y1])
    val p2 = PointF(this[x2], this[y2])
    return p1.midpoint(p2)
}

private fun PointF.midpoint(other: PointF): PointF {
    val out = PointF()
    // Each axis is averaged, e.g. (0, 0) and (10, 4) give (5, 2).
    out.x = (this.x + other.x) / 2F
    out.y = (this.y + other.y) / 2F
    return out
}
