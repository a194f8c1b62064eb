/*
 * Tracks the shadow effect's panel state and attaches or removes a centre CompositeHandle on the
 * current selection box. applyControlHandle and updateEffect change the handle and the control's
 * selected flag. refresh then reads show and selected back from the selection and publishes the
 * list to liveState, while reset publishes an empty list. All these calls share one mutable
 * effects list, and liveState receives that list object itself.
 */
package app.panel.item

import androidx.lifecycle.MutableLiveData
import app.analytics.EffectIds
import app.effects.EffectFactory
import app.effects.ShadowEffect
import app.effects.UngroupEffect
import app.selection.HandlePosition
import app.selection.SelectionBox
import com.cytavel.data.data.GroupNode
import com.cytavel.data.data.PathNode
import effects.selection.CompositeHandle

class EffectHandler {

    val liveState = MutableLiveData<List<EffectControl>>()

    private val effects = mutableListOf(
        EffectControl(EffectIds.SHADOW, false, false)
    )

    /**
     * A path node qualifies only when its property has a shadow set; a null node never qualifies.
     */
    private fun PathNode?.isEligible(): Boolean = this?.property?.shadow != null

    /**
     * Returns the selection's own path node when eligible. For a group, it returns the first
     * direct PathNode child only when every PathNode the group yields passes isEligible, and
     * otherwise null.
     */
    private fun SelectionBox<*>?.findPathNode(): PathNode? {
        if (this == null) return null
        val selectedNode = node
        if (selectedNode is PathNode && selectedNode.isEligible()) return selectedNode
        if (selectedNode is GroupNode) {
            val pathNodes = selectedNode.filterIsInstance<PathNode>()
            if (pathNodes.all { it.isEligible() }) {
                return selectedNode.children.filterIsInstance<PathNode>().firstOrNull()
            }
        }
        return null
    }

    fun applyControlHandle(
        effectId: Int, isVisible: Boolean, selectionNode: SelectionBox<*>?,
    ) {
        if (selectionNode == null) return
        when (effectId) {
            EffectIds.SHADOW -> {
                // Set before eligibility is checked; refresh later overwrites it from the handle
                // actually present.
                effects.firstOrNull { it.id == effectId }?.isSelected = isVisible
                val pathNode = selectionNode.findPathNode()
                // Turning the effect off and having no eligible node both clear the centre handle.
                if (isVisible && pathNode != null) {
                    val pos = HandlePosition.CENTER
                    selectionNode.controlHandles[pos] =
                        CompositeHandle(selectionNode.density, pos, pathNode)
                } else {
                    selectionNode.controlHandles.remove(HandlePosition.CENTER)
                }
                selectionNode.invalidate()
            }
        }
    }

    fun updateEffect(effectId: Int, selectionNode: SelectionBox<*>?) {
        // Shadow turns the handle on, ungroup turns it off, and other effect types change nothing.
        when (val effect = EffectFactory.forType(effectId)) {
            is ShadowEffect -> applyControlHandle(EffectIds.SHADOW, true, selectionNode)
            is UngroupEffect -> applyControlHandle(EffectIds.SHADOW, false, selectionNode)
            else -> {} // unknown effect
        }
    }

    fun refresh(selectionNode: SelectionBox<*>?) {
        val isVisible = selectionNode.findPathNode() != null
        effects.firstOrNull { it.id == EffectIds.SHADOW }?.apply {
            show = isVisible
            // Derived from the stored handle, so it matches what applyControlHandle really
            // attached.
            isSelected = selectionNode.hasCenterHandle()
        }
        // Observers receive the shared list that later calls mutate in place.
        liveState.value = effects
    }

    private fun SelectionBox<*>?.hasCenterHandle(): Boolean =
        this?.controlHandles?.get(HandlePosition.CENTER) is CompositeHandle

    fun reset() {
        liveState.value = emptyList()
    }
}
