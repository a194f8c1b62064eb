/*
 * Kinds of change a RandomizeCommand can run; ADD_NODE has no effect there.
 */
package app.randomize

enum class RandomizeAction {
    RANDOMIZE_COLOR,
    RANDOMIZE_FONT,
    RANDOMIZE_LAYOUT,
    RANDOMIZE_EFFECT,
    ADD_NODE,
}
