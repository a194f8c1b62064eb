/*
 * Wraps a Node in a box that draws its selection frame and handles, building a tree of boxes that
 * mirrors the node tree. Selection state is stored on the node as selectionMode, and each mode
 * selects a SelectionStrategy that draws the box and hit-tests its handles. split creates child
 * boxes through the BoxCreator and makes this box a group, while group drops them and makes this
 * box active. As the node's change listener, the box adds, removes or swaps child boxes and asks
 * the creator to redraw.
 */
package app.selection

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.view.MotionEvent
import app.handles.ControlHandle
import app.selection2.SelectionListener
import com.cytavel.data.data.Mode
import com.cytavel.data.data.Node
import com.cytavel.data.data.Parent
import com.cytavel.data.files.Bounds
import com.cytavel.data.files.outsideParent

abstract class SelectionBox<T : Node>(
    val node: T,
    parent: SelectionBox<*>?,
    val density: Float,
    val selectionListener: SelectionListener,
    val offset: PointF,
    val creator: BoxCreator
) : Parent<SelectionBox<*>>(parent),
    Parent.ChangeListener<Node> {

    var selectionType: SelectionStyle = FrameSelectionType
    /**
     * Absolute bounds with the offset applied, computed once here; only pack updates them in
     * place.
     */
    val bounds: Bounds = calculateAbsoluteBounds(node.bounds)
    val controlHandles: MutableMap<HandlePosition, ControlHandle> = mutableMapOf()
    /**
     * A node with no mode counts as INACTIVE.
     */
    var mode: Mode
        get() = node.selectionMode ?: Mode.INACTIVE
        set(value) {
            node.selectionMode = value
        }

    init {
        node.changeListener = this
    }

    // Maps the node's bounds through all its ancestors into absolute coordinates.
    private fun calculateAbsoluteBounds(bounds: Bounds): Bounds {
        val out = Bounds(bounds)
        var n = node.parent
        while (n != null) {
            // Each ancestor's bounds move the rectangle one level out, starting from the nearest
            // parent.
            out.set(out.outsideParent(n.bounds))
            n = n.parent
        }
        out.movePath(offset.x, offset.y)
        return out
    }

    abstract fun edit()

    open fun draw(canvas: Canvas, paint: Paint) {
        getSelectionMode().draw(canvas, paint, density, bounds, controlHandles, selectionType)
        children.forEach { it.draw(canvas, paint) }
    }

    fun getControlHandle(x: Float, y: Float): ControlHandle? {
        // The root box never offers handles; other boxes hit-test within 20 × density, e.g. 40 at
        // density 2.
        return if (parent != null) {
            getSelectionMode().findHandle(x, y, bounds, 20 * density, controlHandles)
        } else null
    }

    abstract fun performClickHandle(event: MotionEvent, handle: ControlHandle)

    abstract fun performMoveHandle(event: MotionEvent, handle: ControlHandle)

    open fun getSelectionMode(): SelectionStrategy {
        return when (mode) {
            Mode.ACTIVE -> ActiveMode
            Mode.INACTIVE -> InactiveMode
            Mode.GROUP -> GroupMode
            Mode.HIDDEN -> HiddenMode
        }
    }

    fun group() {
        removeAllChildren()
        // Sibling boxes go back to INACTIVE and this box becomes the ACTIVE one.
        siblings.forEach { it.node.selectionMode = Mode.INACTIVE }
        node.selectionMode = Mode.ACTIVE
    }

    fun invalidate() {
        creator.invalidate()
    }

    fun pack() {
        node.pack()
        bounds.set(calculateAbsoluteBounds(node.bounds))
        // Packing climbs upward, so every ancestor box refreshes its bounds after its child.
        parent?.pack()
    }

    open fun split(): Boolean {
        removeAllChildren()
        node.children.forEach {
            addChild(creator.createBox(it, this, offset))
        }
        if (children.isNotEmpty()) {
            // Only with children: siblings are hidden, this box becomes GROUP and its new children
            // INACTIVE; a leaf keeps its modes and returns false.
            siblings.forEach { it.node.selectionMode = Mode.HIDDEN }
            node.selectionMode = Mode.GROUP
            children.forEach { it.node.selectionMode = Mode.INACTIVE }
        }
        return children.isNotEmpty()
    }

    override fun childAdded(child: Node) {
        // Nodes that already have a box and HIDDEN nodes are skipped, but the redraw request
        // happens in every case.
        if (!children.any { it.node === child } && child.selectionMode != Mode.HIDDEN) {
            addChild(creator.createBox(child, this, offset))
        }
        creator.invalidate()
    }

    override fun childrenAdded(children: List<Node>) {
        // Not Implemented
    }

    override fun childRemoved(child: Node) {
        children.find { it.node === child }?.removeFromParent()
        creator.invalidate()
    }

    override fun copy(other: SelectionBox<*>?): SelectionBox<*> {
        // Each step is skipped when other is null, and null then goes to super.copy as is.
        other?.bounds?.set(bounds)
        other?.node?.selectionMode = mode
        other?.changeListener = changeListener
        return super.copy(other)
    }

    override fun switch(newChild: Node, oldChild: Node) {
        val node = children.find { it.node === oldChild }
        // With no box for oldChild, the new box is added HIDDEN; otherwise it takes the old box's
        // mode, and the old box is removed only after the new one is added.
        if (node == null) {
            addChild(creator.createBox(newChild, this, offset).also {
                it.node.selectionMode = Mode.HIDDEN
            })
        } else {
            addChild(creator.createBox(newChild, this, offset).also {
                it.mode = node.mode
            })
            node.removeFromParent()
        }
        creator.invalidate()
    }

    interface BoxCreator : Invalidator, BoxChangeListener {

        fun createBox(node: Node, parent: SelectionBox<*>?, offset: PointF): SelectionBox<*>
    }
}
