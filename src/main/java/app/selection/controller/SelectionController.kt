/*
 * Turns gestures into selection state over a tree of selection boxes built from a node tree. A
 * press first hit-tests the current box's handles and otherwise all boxes, keeping the smallest
 * hit. Drags then move the chosen handle, and a completed drag also packs the box. Each change of
 * current box is emitted on selectionFlow from a main-thread coroutine. setSelectionListener must
 * run before setNode, since the tree is built by the factory it creates, and setNode must run
 * before any gesture or draw, because rootSelectionBox is lateinit.
 */
package app.selection.controller

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.view.MotionEvent
import app.handles.ControlHandle
import app.handles.MoveHandle
import app.selection.BoxChangeListener
import app.selection.Invalidator
import app.selection.Selection
import app.selection.SelectionBox
import app.selection.actionX
import app.selection.actionY
import app.selection2.SelectionListener
import com.cytavel.data.data.Mode
import com.cytavel.data.data.Node
import com.cytavel.data.data.Parent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import app.tracking.Logger

class SelectionController(
    private val density: Float,
    private val invalidator: Invalidator
) : CommonGestureListener(), Invalidator by invalidator, BoxChangeListener, Parent.ChangeListener<SelectionBox<*>> {

    /**
     * This is the handle hit by the last press, and later drag steps and clicks act on it.
     */
    private var currentHandle: ControlHandle? = null
    /**
     * It is cleared when this exact box is removed from the tree.
     */
    private var currentSelectionBox: SelectionBox<*>? = null
    private lateinit var creator: SelectionBox.BoxCreator
    private lateinit var rootSelectionBox: SelectionBox<*>

    /**
     * SupervisorJob keeps one failed emission from cancelling the scope for later ones.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * With no replay and no buffer, a collector that subscribes later never receives earlier
     * selections.
     */
    val selectionFlow: MutableSharedFlow<Selection> = MutableSharedFlow()

    private fun selectAt(x: Float, y: Float) {
        currentHandle = currentSelectionBox?.getControlHandle(x, y)
        // A full hit test runs when there is no current box, when none of its handles is under the
        // point, or when only its move handle was hit. This lets a press inside a selected box
        // still pick a smaller box within it.
        if (currentHandle == null || currentSelectionBox == null || currentHandle is MoveHandle) {
            val list = ArrayList<SelectionBox<*>>()
            rootSelectionBox.forEach {
                if (it.getControlHandle(x, y) !== null) {
                    list.add(it)
                }
            }
            // The smallest area wins, so if a group and a smaller child inside it are both hit,
            // the child is picked. With no hit the result is null and the selection clears.
            val selectionBox = list.minByOrNull { it.bounds.getArea() }
            // Only an outgoing box that was ACTIVE is set INACTIVE, so a box in GROUP mode keeps
            // its mode.
            if (currentSelectionBox !== selectionBox && currentSelectionBox?.mode == Mode.ACTIVE) {
                currentSelectionBox?.mode = Mode.INACTIVE
            }
            setCurrentSelectionBox(selectionBox)
            currentHandle = currentSelectionBox?.getControlHandle(x, y)
        }
        // A box in GROUP mode keeps that mode, and any other current box becomes ACTIVE.
        if (currentSelectionBox?.mode != Mode.GROUP) {
            currentSelectionBox?.mode = Mode.ACTIVE
        }
    }

    private fun setCurrentSelectionBox(selectionBox: SelectionBox<*>?) {
        currentSelectionBox = selectionBox
        // The field is set synchronously before the suspending emit is launched, so hit tests see
        // the new box at once even if the emission is delayed.
        scope.launch {
            selectionFlow.emit(Selection(selectionBox))
        }
    }

    override fun onClick(event: MotionEvent) {
        super.onClick(event)
        // A click acts only on a handle found by the preceding press.
        currentHandle?.let { controlHandle ->
            currentSelectionBox?.performClickHandle(event, controlHandle)
        }
        invalidate()
    }

    override fun onDoubleClick(event: MotionEvent) {
        super.onDoubleClick(event)
        currentSelectionBox?.edit()
    }

    override fun onPress(event: MotionEvent) {
        super.onPress(event)
        // Selection is resolved on press, so the drag steps that follow already know the box and
        // handle.
        selectAt(event.actionX, event.actionY)
        invalidate()
    }

    override fun onMultiLongPress(event: MotionEvent) {
        super.onMultiLongPress(event)
        val x = event.actionX
        val y = event.actionY
        // If split() reports true, a new hit test runs at the press point; otherwise the box's
        // penUltimateRoot is grouped and becomes the current selection.
        currentSelectionBox?.let { selectionBox ->
            if (selectionBox.split()) {
                selectAt(x, y)
            } else {
                val root = selectionBox.penUltimateRoot
                root.group()
                setCurrentSelectionBox(root)
            }
        }
        invalidate()
    }


    /**
     * The final position is applied with the same handle move as a drag step before the box is
     * packed.
     */
    override fun onDragComplete(event: MotionEvent) {
        Logger.debug("SelectionController", "Done: ${event.x},${event.y}")
        currentSelectionBox?.let {
            currentHandle?.let { handle ->
                it.performMoveHandle(event, handle)
            }
            it.pack()
        }
        invalidate()
    }

    override fun onDragMove(event: MotionEvent) {
        currentSelectionBox?.let {
            currentHandle?.let { handle ->
                it.performMoveHandle(event, handle)
            }
        }
        invalidate()
    }

    override fun childAdded(child: SelectionBox<*>) {
        Logger.debug("SelectionController", "Added = $child - ${child.mode}")
        // Only children added in ACTIVE mode take over the current selection.
        if (child.mode == Mode.ACTIVE) {
            setCurrentSelectionBox(child)
        }
    }

    override fun childRemoved(child: SelectionBox<*>) {
        Logger.debug("SelectionController", "Removed = $child")
        // The identity check means only removal of the exact current box clears the selection and
        // its handle.
        if (currentSelectionBox === child) {
            setCurrentSelectionBox(null)
            currentHandle = null
        }
    }

    /**
     * Builds depth first, creating each box with a null parent and then linking it with addChild,
     * and the same anchor point goes to every box.
     */
    private fun createSelectionTree(
        nodesController: SelectionController,
        node: Node,
        anchorPoint: PointF
    ): SelectionBox<*> {
        val parent = nodesController.creator.createBox(node, null, anchorPoint)
        node.children.forEach { child ->
            parent.addChild(createSelectionTree(nodesController, child, anchorPoint))
        }
        return parent
    }

    fun setNode(node: Node, x: Float, y: Float) {
        rootSelectionBox = createSelectionTree(this, node, PointF(x, y))
    }

    fun draw(canvas: Canvas, paint: Paint) {
        rootSelectionBox.draw(canvas, paint)
    }

    fun setSelectionListener(selectionListener: SelectionListener) {
        // The density is used as the handle size, and this controller serves as both the change
        // listener and the box change listener.
        creator = SelectionBoxFactory(density, selectionListener, invalidator, this, this)
    }

    /**
     * Any box that reports a change becomes the current selection and is emitted.
     */
    override fun onBoxChanged(box: SelectionBox<*>) {
        setCurrentSelectionBox(box)
    }

    override fun switch(newChild: SelectionBox<*>, oldChild: SelectionBox<*>) {
        Logger.debug("SelectionController", "Switched $oldChild with $newChild")
    }

    override fun childrenAdded(children: List<SelectionBox<*>>) {
        Logger.debug("SelectionController", "Added = $children")
    }
}
