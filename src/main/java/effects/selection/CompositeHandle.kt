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
class CompositeHandle(density: Float, override val position: HandlePosition, node: PathNode) : ControlHandle {

    private val shadowHandle = ShadowHandle(density, position, node)
    private val shadowControlHandle = ShadowControlHandle(density, position, node)
    /**
     * ShadowControlHandle gets actions until contains has picked a target.
     */
    private var targetHandle: ControlHandle = shadowControlHandle

    /**
     * This has a side effect: it picks the target for the following actions, so it must run before
     * actionPerformed. On equal distances, shadowControlHandle wins.
     */
    override fun contains(x: Float, y: Float, selectionBox: Bounds): Float {
        val shadowDistance = shadowHandle.contains(x, y, selectionBox)
        val controlDistance = shadowControlHandle.contains(x, y, selectionBox)
        // later actions go to the nearer handle
        targetHandle = if (shadowDistance < controlDistance) shadowHandle else shadowControlHandle
        return min(shadowDistance, controlDistance)
    }

    override fun draw(canvas: Canvas, paint: Paint, selectionBox: Bounds) {
        // The shadow handle is drawn last so it appears on top.
        shadowControlHandle.draw(canvas, paint, selectionBox)
        shadowHandle.draw(canvas, paint, selectionBox)
    }

    override fun actionPerformed(event: MotionEvent, box: SelectionBox<*>, listener: SelectionListener) {
        targetHandle.actionPerformed(event, box, listener)
    }

}
