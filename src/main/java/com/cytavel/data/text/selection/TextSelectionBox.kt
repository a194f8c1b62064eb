/*
 * Wraps a text node in a selection box, places touch handles around the text and routes taps and
 * drags to them. The top-left slot is shared. The constructor puts the remove handle there, and
 * getSelectionMode swaps in the remove or group handle as the mode is read, so the handle shown
 * follows the box mode. Text edits and node splits are reported to the selection listener, as
 * undoable or transient actions.
 */
package com.cytavel.data.text.selection

import app.actions.ActionType
import android.graphics.PointF
import android.view.MotionEvent
import com.cytavel.data.data.Mode
import com.cytavel.data.text.TextNode
import com.cytavel.data.text.selection.handles.LetterSpacingControlHandle
import com.cytavel.data.text.selection.handles.LineSpacingControlHandle
import com.cytavel.data.text.selection.handles.TextScaleLeftControlHandle
import com.cytavel.data.text.selection.handles.TextScaleTopControlHandle
import app.handles.ControlHandle
import app.handles.GroupHandle
import app.handles.MoveHandle
import app.handles.RemoveHandle
import app.handles.RotateHandle
import app.handles.ZoomControlHandle
import app.selection2.SelectionListener
import app.selection.ActiveMode
import app.selection.GroupMode
import app.selection.HandlePosition
import app.selection.HiddenMode
import app.selection.InactiveMode
import app.selection.SelectionBox
import app.selection.SelectionStrategy
import app.tracking.Logger

class TextSelectionBox(
    node: TextNode,
    parent: SelectionBox<*>?,
    density: Float,
    selectionListener: SelectionListener,
    offset: PointF,
    creator: SelectionBox.BoxCreator
) : SelectionBox<TextNode>(node, parent, density, selectionListener, offset, creator) {

    /**
     * Remove and group handles both occupy TOP_LEFT. They are kept as fields so getSelectionMode
     * can swap them into controlHandles without creating new ones.
     */
    private val removeControlHandle = RemoveHandle(density, HandlePosition.TOP_LEFT)
    private val groupControlHandle = GroupHandle(density, HandlePosition.TOP_LEFT)

    init {
        controlHandles[HandlePosition.SURFACE] = MoveHandle(HandlePosition.SURFACE)
        controlHandles[HandlePosition.TOP_RIGHT] = RotateHandle(density, 180f, HandlePosition.TOP_RIGHT)
        controlHandles[HandlePosition.BOTTOM_LEFT] = RotateHandle(density, 0f, HandlePosition.BOTTOM_LEFT)
        controlHandles[HandlePosition.BOTTOM_RIGHT] = ZoomControlHandle(density, HandlePosition.BOTTOM_RIGHT)
        // Each edge midpoint gets its own text handle. The bottom one, LetterSpacingControlHandle,
        // decides per drag whether to scale the box vertically or to change letter spacing.
        controlHandles[HandlePosition.TOP_MID] =
            TextScaleTopControlHandle(density, HandlePosition.TOP_MID)
        controlHandles[HandlePosition.MID_LEFT] =
            TextScaleLeftControlHandle(density, HandlePosition.MID_LEFT)
        controlHandles[HandlePosition.MID_RIGHT] =
            LineSpacingControlHandle(density, HandlePosition.MID_RIGHT)
        controlHandles[HandlePosition.BOTTOM_MID] =
            LetterSpacingControlHandle(density, HandlePosition.BOTTOM_MID)
        // TOP_LEFT starts with the remove handle, and getSelectionMode may later replace it with
        // the group handle.
        controlHandles[HandlePosition.TOP_LEFT] = removeControlHandle
    }

    override fun edit() {
        Logger.debugWithClassName(this, "Editing node: ${node.text}")
        // The listener hands back the edited string. Only a non-blank value that differs from the
        // current text is applied and recorded as an undoable step, so a blank or unchanged result
        // leaves the node and the undo history as they were.
        selectionListener.notifyWith<TextNode, String>(node) {
            if (it.isNotBlank() && it != node.text) {
                node.text = it
                selectionListener.onTypeChosen(ActionType.UNDOABLE)
            }
        }
    }

    /**
     * Besides choosing the strategy, this rewrites the TOP_LEFT slot for ACTIVE and GROUP.
     * INACTIVE and HIDDEN keep whichever handle was set last.
     */
    override fun getSelectionMode(): SelectionStrategy {
        return when (mode) {
            Mode.ACTIVE -> {
                controlHandles[HandlePosition.TOP_LEFT] = removeControlHandle
                ActiveMode
            }
            Mode.INACTIVE -> {
                InactiveMode
            }
            Mode.GROUP -> {
                controlHandles[HandlePosition.TOP_LEFT] = groupControlHandle
                GroupMode
            }
            Mode.HIDDEN -> {
                HiddenMode
            }
        }
    }

    override fun performClickHandle(event: MotionEvent, controlHandle: ControlHandle) {
        // Taps act only on the remove and group handles, and a tap on any other handle is ignored.
        if (controlHandle is RemoveHandle || controlHandle is GroupHandle) {
            controlHandle.actionPerformed(event, this, selectionListener)
        }
    }

    override fun performMoveHandle(event: MotionEvent, controlHandle: ControlHandle) {
        // Drags go to every handle except remove, so dragging the remove handle does nothing while
        // a drag on the group handle is still forwarded.
        if (controlHandle !is RemoveHandle) {
            controlHandle.actionPerformed(event, this, selectionListener)
        }
    }

    override fun split(): Boolean {
        // Only a node without children that reports itself splittable is split here, and that
        // split is reported as transient. The base class split runs either way and supplies the
        // return value.
        if (!node.hasChildren() && node.isSplittable()) {
            node.split()
            selectionListener.onTypeChosen(ActionType.TRANSIENT)
        }
        return super.split()
    }

    override fun copy(parentBox: SelectionBox<*>?): TextSelectionBox {
        // The new box wraps a copy of the node and is passed to the base copy, whose result is
        // cast back to this type.
        return super.copy(
            TextSelectionBox(
                node.copy(),
                parent,
                density,
                selectionListener,
                offset,
                creator
            )
        ) as TextSelectionBox
    }
}
