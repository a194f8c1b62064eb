/*
 * Pure math helpers for the handles: point distances, a law-of-cosines angle folded into 0 to 90
 * degrees, and undoing a box rotation around its center. computeTriangle and fillTriangle compute
 * the same three sides and angle, writing them into a TriangleSet or into the first four slots of
 * a FloatArray.
 */
package app.handles

import android.graphics.PointF
import com.cytavel.data.files.Bounds
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object Geometry {
    fun computeTriangle(output: TriangleSet, p1x: Float, p1y: Float, p2x: Float, p2y: Float, p3x: Float, p3y: Float) {
        val a = distance(p1x, p1y, p2x, p2y)
        val b = distance(p2x, p2y, p3x, p3y)
        val c = distance(p1x, p1y, p3x, p3y)
        val angle = triangleAngle(a, b, c)
        output.a = a.toFloat()
        output.b = b.toFloat()
        output.c = c.toFloat()
        output.angle = angle
    }

    /**
     * The array needs at least four slots; index 3 receives the angle at the first point, between
     * its sides to the second and third points.
     */
    fun fillTriangle(array: FloatArray, p1x: Float, p1y: Float, p2x: Float, p2y: Float, p3x: Float, p3y: Float) {
        val a = distance(p1x, p1y, p2x, p2y)
        val b = distance(p2x, p2y, p3x, p3y)
        val c = distance(p1x, p1y, p3x, p3y)
        val angle = triangleAngle(a, b, c)
        array[0] = a.toFloat()
        array[1] = b.toFloat()
        array[2] = c.toFloat()
        array[3] = angle.toFloat()
    }

    // Only the third point is given relative to the first one
    fun fillTranslatedTriangle(array: FloatArray, translateX: Float, translateY: Float,
                               p2x: Float, p2y: Float, p3x: Float, p3y: Float) {
        fillTriangle(array, translateX, translateY, p2x, p2y, p3x + translateX, p3y + translateY)
    }

    fun distance(startX: Float, startY: Float, endX: Float, endY: Float) =
            sqrt((endX - startX).toDouble().pow(2.0) + (endY - startY).toDouble().pow(2.0))

    /**
     * Law of cosines for the angle between sides c and a, opposite b, with obtuse results
     * mirrored: sides 3, 5, 4 give 90, and a 120-degree result becomes 60.
     */
    fun triangleAngle(a: Double, b: Double, c: Double): Double {
        var angle = Math.toDegrees(acos((c * c + a * a - b * b) / (2 * c * a)))

        if (angle > 90) {
            angle = 180 - angle
        }
        return angle
    }

    /**
     * Rotates the point about the bounds center by minus bounds.rotation, undoing the box rotation
     * for that point; with rotation 90 and center (0,0), the point (1,0) becomes about (0,-1).
     */
    fun unrotatePoint(bounds: Bounds, x: Float, y: Float): PointF {
        val rotation = bounds.rotation
        val center = bounds.center
        val cx = center.x
        val cy = center.y
        val angle = Math.toRadians(-rotation.toDouble())
        val xNew = (x - cx) * cos(angle) - (y - cy) * sin(angle) + cx
        val yNew = (x - cx) * sin(angle) + (y - cy) * cos(angle) + cy
        return PointF(xNew.toFloat(), yNew.toFloat())
    }
}
