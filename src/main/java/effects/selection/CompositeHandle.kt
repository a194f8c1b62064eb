package effects.selection

import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import app.handles.ControlHandle
import app.selection.HandlePosition
import app.selection.SelectionBox
import app.selection2.SelectionListener
import com.cytavel.data.data.PathNode
import com.cytavel.data.files.Bounds
import kotlin.math.min

/**
 * Two handles share one position. Touches go to whichever of them is nearer.
 */
class CompositeHandle(s: Float, override val position: HandlePosition, node: PathNode) : ControlHandle {

    private val h1 = ShadowHandle(s, position, node)
    private val h2 = ShadowControlHandle(s, position, node)
    /**
     * ShadowControlHandle gets actions until contains has picked a target.
     */
    private var previousHandle: ControlHandle = h2

    /**
     * This has a side effect: it picks the target for the following actions, so it must run before
     * actionPerformed. On equal distances, h2 wins.
     */
    override fun contains(x: Float, y: Float, selectionBox: Bounds): Float {
        val shadowDistance = h1.contains(x, y, selectionBox)
        val controlDistance = h2.contains(x, y, selectionBox)
        // later actions go to the nearer handle
        previousHandle = if (shadowDistance < controlDistance) h1 else h2
        return min(shadowDistance, controlDistance)
    }

    override fun draw(canvas: Canvas, paint: Paint, selectionBox: Bounds) {
        // The shadow handle is drawn last so it appears on top.
        h2.draw(canvas, paint, selectionBox)
        h1.draw(canvas, paint, selectionBox)
    }

    override fun actionPerformed(event: MotionEvent, box: SelectionBox<*>, listener: SelectionListener) {
        previousHandle.actionPerformed(event, box, listener)
    }

}
