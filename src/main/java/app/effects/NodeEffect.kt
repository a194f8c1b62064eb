/*
 * Contract for an effect that changes a given node, as created by EffectFactory.
 */
package app.effects

import com.cytavel.data.data.Node

interface NodeEffect {

    fun apply(node: Node)
}
