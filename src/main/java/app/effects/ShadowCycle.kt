/*
 * Holds the process-wide preset counter that ShadowEffect reads, wraps and advances.
 */
package app.effects

object ShadowCycle {
    var cycleIndex = 0
}
