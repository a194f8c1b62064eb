/*
 * Slots a control handle can occupy: eight edge points, the surface, and the center.
 */
package app.selection

enum class HandlePosition {
    TOP_LEFT, TOP_MID, TOP_RIGHT,
    MID_LEFT, MID_RIGHT,
    BOTTOM_LEFT, BOTTOM_MID, BOTTOM_RIGHT, SURFACE, CENTER
}
