/*
 * Pairs a node with an action type as a NodeAction, returning both unchanged.
 */
package app.selection2

import app.actions.ActionType
import app.actions.NodeAction
import com.cytavel.data.data.Node

class NodeWithType(private val node: Node, private val type: ActionType) : NodeAction {
    override fun getNode(): Node {
        return node
    }

    override fun getType(): ActionType {
        return type
    }
}
