/*
 * Pairs a size preset with whether it is the chosen one.
 */
package app.input

data class AspectRatioItem(val ratio: AspectRatio, val isSelected: Boolean)
