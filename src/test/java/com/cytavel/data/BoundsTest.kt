/*
 * Checks Bounds, a box held as four corner points plus a rotation about its centre. The tests
 * cover absolute and relative turns, hit testing, and scaling and moving along the box's own axes
 * versus the parent's. They also convert a box into and out of a turned parent frame. Each test
 * starts from the same 100 x 50 box, and assertPoints compares corners to within 0.01.
 */
package com.cytavel.data

import android.graphics.RectF
import com.cytavel.data.files.Bounds
import com.cytavel.data.files.insideParent
import com.cytavel.data.files.maxRectF
import com.cytavel.data.files.outsideParent
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BoundsTest {

    /** 100 x 50 at the origin, centre (50, 25). */
    private fun box() = Bounds(RectF(0f, 0f, 100f, 50f))

    /**
     * The corners of box() after a 90° turn about (50, 25), in the unturned corner order. (0, 0)
     * lies 50 left of and 25 above the centre, so it lands 25 right of and 50 above it, at (75,
     * -25).
     */
    private val turned = floatArrayOf(75f, -25f, 75f, 75f, 25f, 75f, 25f, -25f)

    private fun assertPoints(expected: FloatArray, actual: FloatArray) = assertArrayEquals(expected, actual, 0.01f)

    @Test
    fun rotateSetsTheAngleAndRotateRelativeAddsToIt() {
        val b = box()
        b.rotate(90f)
        assertPoints(turned, b.points)
        // rotate sets the angle rather than adding to it, so a second 90° call changes neither the
        // angle nor the corners.
        b.rotate(90f)
        assertEquals(90f, b.rotation)
        assertPoints(turned, b.points)
        assertPoints(box().points, b.nonRotatedPoints)
        assertEquals(100f, b.width(), 0.01f)
        assertEquals(50f, b.height(), 0.01f)
        b.rotateRelative(-90f)
        assertEquals(0f, b.rotation)
        assertPoints(box().points, b.points)
    }

    @Test
    fun containsFollowsTheRotatedBox() {
        val b = box().apply { rotate(45f) }
        // (95, 5) lies 45 right of and 20 above the centre. Turned back by 45° it is about 18
        // along the width but 46 across it, past the half height of 25. (78, 53) turns back to
        // about (40, 0), which is inside.
        assertTrue(b.contains(50f, 25f))
        // Inside the unrotated box but outside the turned one, and the other way round.
        assertFalse(b.contains(95f, 5f))
        assertTrue(b.contains(78f, 53f))
    }

    @Test
    fun scalePathScalesAlongTheBoxAxesInPlace() {
        val b = box().apply { rotate(90f) }
        val points = b.points
        // Doubles the width about (50, 25) along the box's own width axis. After the 90° turn that
        // axis runs down the screen.
        b.scalePath(50f, 25f, 2f, 1f)
        assertSame(points, b.points)
        assertEquals(200f, b.width(), 0.01f)
        assertEquals(50f, b.height(), 0.01f)
        assertEquals(90f, b.rotation)
        // The outer axis-aligned rectangle keeps x at 50 ± 25 = 25..75, while y spans 25 ± 100 =
        // -75..125.
        val outer = b.maxRectF()
        assertArrayEquals(floatArrayOf(25f, -75f, 75f, 125f), floatArrayOf(outer.left, outer.top, outer.right, outer.bottom), 0.01f)
    }

    @Test
    fun movePathNowMovesAlongTheRotatedAxesAndMovePathAlongTheParents() {
        val b = box().apply { rotate(90f) }
        // After the 90° turn the box's x axis points down, so the centre moves from (50, 25) to
        // (50, 35). movePath then moves along the parent's x axis.
        b.movePathNow(10f, 0f)
        assertEquals(50f, b.center.x, 0.01f)
        assertEquals(35f, b.center.y, 0.01f)
        b.movePath(10f, 0f)
        assertEquals(60f, b.center.x, 0.01f)
        assertEquals(90f, b.rotation)
    }

    @Test
    fun parentFramesRoundTrip() {
        val parent = Bounds(RectF(100f, 100f, 300f, 200f)).apply { rotate(30f) }
        val child = Bounds(RectF(10f, 10f, 60f, 40f)).apply { rotate(15f) }
        // The absolute angle is the parent's 30° plus the child's 15°. insideParent undoes this,
        // giving back the child's corners and angle.
        val absolute = child.outsideParent(parent)
        assertEquals(45f, absolute.rotation, 0.01f)
        val back = absolute.insideParent(parent)
        assertPoints(child.points, back.points)
        assertEquals(15f, back.rotation, 0.01f)
    }
}
