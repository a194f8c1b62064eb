package app.command

import app.actions.ActionType
import app.actions.NodeAction
import com.cytavel.data.data.Node

/**
 * An edit sent on the editor's action channel: reading [getNode] runs it.
 */
interface Command : NodeAction {
    val undoType: ActionType

    fun execute(): Node

    /**
     * Every read of getNode executes the command again, so read it once per send.
     */
    override fun getNode(): Node = execute()

    override fun getType(): ActionType = undoType
}
