/*
 * Lists the editor's states, from viewing through colour picking to exiting.
 */
package app.editor

enum class EditorMode {
    VIEW,EDIT,PICK_COLOR,COLOR_SELECTOR,EXIT
}
