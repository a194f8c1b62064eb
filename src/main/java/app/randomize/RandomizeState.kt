/*
 * Process-wide cursors that let successive randomize commands cycle layouts, effects and fonts.
 */
package app.randomize

object RandomizeState {
    var layoutIndex: Int = 0
    var effectIndex: Int = 0
    var fontIndex: Int = 0
}
