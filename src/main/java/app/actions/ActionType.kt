package app.actions

/**
 * How a change is recorded: TRANSIENT while a gesture runs, UNDOABLE once it is committed.
 */
enum class ActionType {
    /**
     * Command.getType returns one of these through undoType.
     */
    TRANSIENT, UNDOABLE
}
