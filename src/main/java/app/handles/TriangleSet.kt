/*
 * Mutable holder for three triangle sides and an angle, filled by Geometry.computeTriangle.
 */
package app.handles

data class TriangleSet(var a: Float,
                       var b: Float,
                       var c: Float,
                       var angle: Double)
