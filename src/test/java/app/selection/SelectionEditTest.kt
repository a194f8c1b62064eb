/*
 * Robolectric tests that feed MotionEvents to a selection controller over a RootNode of inactive
 * rectangles and texts. show() attaches the listener, sets the root and collects selectionFlow
 * into selected. gesture() sends a down, then moves, then an up with rising times, and then idles
 * the main looper. Each test reads bounds in root coordinates through absolute() and checks
 * selection modes, the effects of the handles and the ActionTypes reported to the listener.
 */
package app.selection

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Looper
import android.view.MotionEvent
import app.actions.ActionType
import app.edit.EditTouchHandler
import app.selection.controller.SelectionController
import app.selection2.SelectionListener
import com.cytavel.data.data.GroupNode
import com.cytavel.data.data.Mode
import com.cytavel.data.data.Node
import com.cytavel.data.data.RootNode
import com.cytavel.data.data.Shadow
import com.cytavel.data.files.Bounds
import com.cytavel.data.files.outsideParent
import com.cytavel.data.shape.RectangleNode
import com.cytavel.data.text.FontFace
import com.cytavel.data.text.FontManager
import com.cytavel.data.text.TextNode
import effects.selection.CompositeHandle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Touches go through EditTouchHandler into a SelectionController, as DesignerView joins them. */
@RunWith(RobolectricTestRunner::class)
class SelectionEditTest {

    /**
     * Every ActionType reported, in order; tests compare the whole list or its tail.
     */
    private val types = mutableListOf<ActionType>()
    /**
     * The value and callback of the last notifyWith, so a test can answer as the text dialog
     * would.
     */
    private var asked: Any? = null
    private var answer: ((Any?) -> Unit)? = null
    private val listener = object : SelectionListener {
        override fun onTypeChosen(type: ActionType) {
            types += type
        }

        @Suppress("UNCHECKED_CAST")
        override fun <T, E> notifyWith(value: T, callback: (E) -> Unit) {
            asked = value
            // Stored with its parameter type erased, so the test can call it with any value.
            answer = callback as (Any?) -> Unit
        }
    }
    private val controller = SelectionController(1f, object : Invalidator {
        override fun invalidate() = Unit
    })
    private val touch = EditTouchHandler(1f, controller)
    private val root = RootNode().apply { bounds.set(RectF(0f, 0f, 1000f, 1000f)) }
    /**
     * Set by the selectionFlow collector started in show().
     */
    private var selected: SelectionBox<*>? = null
    /**
     * Event time in ms; each gesture starts 1000 later than the last, and its moves come 10 apart.
     */
    private var time = 0L

    private fun rect(parent: Node, l: Float, t: Float, r: Float, b: Float) = RectangleNode(parent).also {
        it.bounds.set(RectF(l, t, r, b))
        // Starts INACTIVE; a press then makes the chosen node ACTIVE.
        it.selectionMode = Mode.INACTIVE
        parent.addChild(it)
    }

    private fun show() {
        controller.setSelectionListener(listener)
        controller.setNode(root, 0f, 0f)
        // UNDISPATCHED starts collecting at once in this thread, before any gesture is sent.
        CoroutineScope(Dispatchers.Main).launch(start = CoroutineStart.UNDISPATCHED) {
            controller.selectionFlow.collect { selected = it.box }
        }
    }

    /**
     * Down time and event time are the same and meta state is 0; the event goes straight to the
     * touch handler.
     */
    private fun event(action: Int, x: Float, y: Float) =
        MotionEvent.obtain(time, time, action, x, y, 0).also { touch.handle(it) }

    /** One finger: down at the first point, moves through the rest, up at the last. */
    private fun gesture(vararg p: Float) {
        time += 1000
        event(MotionEvent.ACTION_DOWN, p[0], p[1])
        // Pairs after the first are moves, and the up reuses the last pair, so a single pair makes
        // a tap.
        for (i in 2 until p.size step 2) {
            time += 10
            event(MotionEvent.ACTION_MOVE, p[i], p[i + 1])
        }
        event(MotionEvent.ACTION_UP, p[p.size - 2], p[p.size - 1])
        // Idling runs work posted to the main looper, such as the collector's update of selected.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Maps the bounds out through each ancestor, innermost first: a box at (50,50) inside a group
     * at (100,100) ends at (150,150).
     */
    private fun absolute(node: Node): Bounds = Bounds(node.bounds).also {
        var p = node.parent
        while (p != null) {
            it.set(it.outsideParent(p.bounds))
            p = p.parent
        }
    }

    private fun assertPoint(x: Float, y: Float, p: PointF) {
        assertEquals(x, p.x, 0.5f)
        assertEquals(y, p.y, 0.5f)
    }

    @Test
    fun pressSelectsTheSmallestAndDragMovesIt() {
        val big = rect(root, 0f, 0f, 600f, 600f)
        val small = rect(root, 100f, 100f, 300f, 150f)
        val turned = rect(root, 350f, 400f, 550f, 450f).apply { bounds.rotate(30f) }
        show()
        // (200,125) lies in both big and small, and the smaller is chosen; the drag moves it by
        // (40,30), so its centre ends at (240,155).
        gesture(200f, 125f, 230f, 125f, 240f, 155f)
        assertSame(small, selected?.node)
        assertEquals(Mode.ACTIVE, small.selectionMode)
        assertEquals(Mode.INACTIVE, big.selectionMode)
        assertPoint(240f, 155f, absolute(small).center)
        // The two moves report one TRANSIENT and the release one UNDOABLE.
        assertEquals(listOf(ActionType.TRANSIENT, ActionType.UNDOABLE), types)
        // A turned box moves with the finger, not along its own axes
        gesture(450f, 425f, 450f, 445f, 490f, 455f)
        // The turned box's centre (450,425) moves by (40,30) to (490,455), its 30° turn is kept,
        // and small drops back to INACTIVE.
        assertSame(turned, selected?.node)
        assertEquals(Mode.INACTIVE, small.selectionMode)
        assertPoint(490f, 455f, absolute(turned).center)
        assertEquals(30f, turned.bounds.rotation, 0.01f)
    }

    @Test
    fun cornerAndEdgeHandlesTurnZoomAndStretch() {
        val node = rect(root, 100f, 100f, 300f, 200f)
        show()
        gesture(200f, 150f)
        // Rotate handle (top right) about the centre (200, 150): 43° snaps to 45, 20° stays,
        // and 40.5° lies within 5° of 45 too
        fun at(deg: Double) = Math.toRadians(deg).let {
            floatArrayOf(200f + (100 * Math.cos(it) + 50 * Math.sin(it)).toFloat(),
                150f + (100 * Math.sin(it) - 50 * Math.cos(it)).toFloat())
        }
        val turns = mutableListOf<Float>()
        time += 1000
        event(MotionEvent.ACTION_DOWN, 300f, 100f)
        // The first move leaves the rotation at 0, and the repeated 43° then gives 45; 3° lies
        // within 5° of 0 and snaps back to it.
        for (deg in listOf(43.0, 43.0, 20.0, 40.5, 3.0)) {
            event(MotionEvent.ACTION_MOVE, at(deg)[0], at(deg)[1])
            turns += node.bounds.rotation
        }
        event(MotionEvent.ACTION_UP, at(3.0)[0], at(3.0)[1])
        // Rotations are rounded to two decimals before comparing.
        assertEquals(listOf(0f, 45f, 20f, 45f, 0f), turns.map { Math.round(it * 100) / 100f })
        assertEquals(ActionType.UNDOABLE, types.last())

        // Zoom handle (bottom right): the top-left corner stays, 1.5 times the size
        gesture(300f, 200f, 320f, 210f, 400f, 250f)
        // The corner goes from (300,200) to (400,250): width 200 becomes 300 and height 100
        // becomes 150.
        assertPoint(100f, 100f, absolute(node).points.let { PointF(it[0], it[1]) })
        assertEquals(300f, node.bounds.width(), 0.5f)
        assertEquals(150f, node.bounds.height(), 0.5f)

        // Right edge handle: only the right side moves
        gesture(400f, 175f, 420f, 175f, 450f, 175f)
        // After the zoom, the middle of the right edge is at (400,175); dragging 50 to the right
        // puts it at 450.
        val b = absolute(node)
        assertEquals(100f, b.points[0], 0.5f)
        assertEquals(450f, b.points[2], 0.5f)
        assertEquals(150f, b.height(), 0.5f)
    }

    @Test
    fun removeHandleRemovesTheNodeAndAnEmptiedGroup() {
        val group = GroupNode(root).apply { bounds.set(RectF(100f, 100f, 300f, 300f)) }
        root.addChild(group)
        group.selectionMode = Mode.GROUP
        val inner = rect(group, 50f, 50f, 150f, 150f)
        val other = rect(root, 500f, 500f, 600f, 600f)
        show()
        // (200,200) lies in inner, which spans 150 to 250 on the poster, and inner is selected
        // rather than the group.
        gesture(200f, 200f)
        assertSame(inner, selected?.node)
        // (150,150) is inner's top-left corner, where the remove handle is hit.
        gesture(150f, 150f)
        assertFalse(root.children.contains(group))
        assertTrue(group.children.isEmpty())
        assertEquals(listOf<Node>(other), root.children)
        assertEquals(null, selected)
        // Neither tap reports a type; only the removal is reported, as UNDOABLE.
        assertEquals(listOf(ActionType.UNDOABLE), types)
    }

    @Test
    fun doubleTapAsksForTheText() {
        val text = TextNode(root, "Hello", true).apply {
            bounds.set(RectF(100f, 100f, 300f, 150f))
            selectionMode = Mode.INACTIVE
        }
        root.addChild(text)
        show()
        time += 1000
        // Two taps of 50 ms each, 100 ms apart.
        for (i in 0..1) {
            event(MotionEvent.ACTION_DOWN, 200f, 125f)
            time += 50
            event(MotionEvent.ACTION_UP, 200f, 125f)
            time += 100
        }
        assertSame(text, asked)
        // Answering as the dialog would sets the text, which is reported as one UNDOABLE action.
        answer!!("Bye")
        assertEquals("Bye", text.text)
        assertEquals(listOf(ActionType.UNDOABLE), types)
    }

    @Test
    fun spacingHandlesSpreadLettersAndLines() {
        // Adds the DejaVuSans asset to the fonts that text layout can use.
        FontManager.addFonts(listOf(FontFace(Typeface.createFromAsset(
            RuntimeEnvironment.getApplication().assets, "fonts/DejaVuSans.ttf"), "DejaVuSans.ttf")))
        val text = TextNode(root, "Posters are made of words\nand shapes", true).apply {
            bounds.set(RectF(100f, 100f, 400f, 300f))
            selectionMode = Mode.INACTIVE
        }
        root.addChild(text)
        val letter = TextNode(root, "I ", true).apply {
            bounds.set(RectF(500f, 500f, 600f, 600f))
            selectionMode = Mode.INACTIVE
        }
        root.addChild(letter)
        root.onCompute(Paint())
        // split runs on letter only; after the second layout pass, letter holds one child, which
        // is checked at the end.
        letter.split()
        root.onCompute(Paint())
        val lines = text.children.filterIsInstance<TextNode>()
        // At least two lines are needed for the line-spacing drag to have a gap to widen.
        assertTrue(lines.size > 1)
        show()
        gesture(250f, 200f)
        // Sideways on the bottom handle: 40 more letter spacing over each line's letters
        var p = handlePoint(HandlePosition.BOTTOM_MID, selected!!.bounds)
        gesture(p.x, p.y, p.x + 20, p.y, p.x + 40, p.y)
        // The 40 px drag is shared over each line's characters: a line of 20 characters gets 2.
        lines.forEach { assertEquals(40f / it.characterCount, it.letterSpacing, 0.01f) }
        // Down on the right handle: the lines move 40 further apart
        fun spread() = lines.last().bounds.points[1] - lines.first().bounds.points[1]
        // spread is the distance between the top y of the first and last lines.
        val before = spread()
        p = handlePoint(HandlePosition.MID_RIGHT, selected!!.bounds)
        gesture(p.x, p.y, p.x, p.y + 20, p.x, p.y + 40)
        assertEquals(before + 40f, spread(), 0.5f)
        // The last drag ends with a TRANSIENT followed by an UNDOABLE.
        assertEquals(listOf(ActionType.TRANSIENT, ActionType.UNDOABLE), types.takeLast(2))
        // One word of one letter: the word stays where it is.
        gesture(550f, 550f)
        // Copied to a list, so a later change to the point array cannot alter the reference.
        val at = letter.children.single().bounds.points.toList()
        p = handlePoint(HandlePosition.BOTTOM_MID, selected!!.bounds)
        gesture(p.x, p.y, p.x + 20, p.y, p.x + 40, p.y)
        assertEquals(at, letter.children.single().bounds.points.toList())
    }

    @Test
    fun shadowHandlesMoveBlurAndFadeTheShadow() {
        val node = rect(root, 100f, 100f, 300f, 200f)
        node.property.shadow = Shadow(10f, 10f, 1f, Color.BLACK)
        show()
        gesture(200f, 150f)
        // A CompositeHandle on the centre supplies the shadow's cross and dot; the controller
        // draws once before the first drag.
        selected!!.controlHandles[HandlePosition.CENTER] = CompositeHandle(1f, HandlePosition.CENTER, node)
        controller.draw(Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)), Paint())
        // The cross sits at centre + offset; the finger takes it along
        gesture(210f, 160f, 230f, 160f, 240f, 180f)
        // With the centre at (200,150) and the offset at (10,10), dragging 30 right and 20 down
        // makes the offset (40,30).
        assertEquals(40f, node.property.shadow!!.x, 0.01f)
        assertEquals(30f, node.property.shadow!!.y, 0.01f)
        // The dot 24 above the centre: up blurs, sideways fades
        gesture(200f, 126f, 200f, 106f, 200f, 100f, 200f, 76f)
        // Dragged 50 up from the dot, the blur radius goes from 1 to 10.
        assertEquals(10f, node.property.shadow!!.radius, 0.01f)
        // The radius goes back to 1 and the handles are redrawn; the dot is then pressed again at
        // (200,126).
        node.property.shadow!!.radius = 1f
        controller.draw(Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)), Paint())
        gesture(200f, 126f, 220f, 126f, 222f, 126f, 224f, 126f)
        // Moving 24 px sideways takes the black shadow's alpha from 255 to 173.
        assertEquals(173, Color.alpha(node.property.shadow!!.color))
        assertEquals(ActionType.UNDOABLE, types.last())
    }
}
