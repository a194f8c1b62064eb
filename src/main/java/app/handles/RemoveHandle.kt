/*
 * Deletes the selected box. An activation detaches the box and its node from their parents. If the
 * box's parent then has no children, the parent's siblings are marked inactive and the parent is
 * detached as well. The removal is reported to the listener as undoable, and the handle is drawn
 * as a small X.
 */
package app.handles

import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import app.actions.ActionType
import app.selection.HandlePosition
import app.selection.SelectionBox
import app.selection.handlePoint
import app.selection2.SelectionListener
import com.cytavel.data.data.Mode
import com.cytavel.data.files.Bounds
import app.tracking.AnalyticsTracker

class RemoveHandle(scale: Float, override val position: HandlePosition): ControlHandle {

    private val mStrokeWidth = 1.0f * scale
    private val mSize = 7.0f * scale

    private fun removeBox(box: SelectionBox<*>) {
        box.removeFromParent()
        box.node.removeFromParent()
    }

    /**
     * Only one level is checked; a grandparent emptied by removing the parent stays in place.
     */
    private fun removeEmptyParent(box: SelectionBox<*>) {
        val parent = box.parent
        if (parent != null) {
            if (!parent.hasChildren()) {
                for (sibling in parent.siblings) {
                    sibling.mode = Mode.INACTIVE
                }
                removeBox(parent)
            }

        }
    }

    override fun actionPerformed(event: MotionEvent, box: SelectionBox<*>, listener: SelectionListener) {
        AnalyticsTracker.trackItem("click_control_handle", "remove")
        removeBox(box)
        // Runs after removeBox, so the emptiness check sees the parent after the box has been
        // removed.
        removeEmptyParent(box)
        listener.onTypeChosen(ActionType.UNDOABLE)
    }

    override fun draw(canvas: Canvas, paint: Paint, selectionBox: Bounds) {
        paint.strokeWidth = mStrokeWidth

        // save and restore keep the 45-degree rotation from leaking into later drawing on the same
        // canvas; the two crossing lines, each 2 * mSize long, then appear as an X.
        canvas.save()
        val point = handlePoint(position, selectionBox)
        val x2 = point.x
        val y2 = point.y

        canvas.rotate(45f, x2, y2)
        canvas.drawLine(x2 - mSize, y2, x2 + mSize, y2, paint)
        canvas.drawLine(x2, y2 - mSize, x2, y2 + mSize, paint)
        canvas.restore()
    }

    override fun contains(x: Float, y: Float, selectionBox: Bounds): Float {
        return ControlHandle.HitTest.distanceToHandle(this, x, y, selectionBox)
    }

}
