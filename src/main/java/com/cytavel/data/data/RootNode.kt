/*
 * Top of the node tree. It repeats the group compute pass until every node reports FlushMode.DRAW
 * or MAX_ITERATION passes have run, and logs the tree with an exception when the cap is reached
 * first.
 */
package com.cytavel.data.data

import android.graphics.Paint
import app.tracking.Logger

class RootNode : GroupNode(null) {

    override fun onCompute(paint: Paint) {
        var i = 0
        while (iterator().asSequence().firstOrNull { it.flushMode != FlushMode.DRAW } != null && i < MAX_ITERATION) {
            super.onCompute(paint)
            i += 1
        }
        if (i >= MAX_ITERATION && iterator().asSequence().any { it.flushMode != FlushMode.DRAW }) {
            Logger.debugDefaultTag("RootNode = " + root)
            Logger.logExceptionDefaultTag(IllegalStateException("Compute pass ran more that 10 times"))
        }
    }

    /**
     * Uses the given RootNode as the target, or creates a new one.
     */
    override fun copy(node: Node?): RootNode = super.copy(node as? RootNode ?: RootNode()) as RootNode
}
