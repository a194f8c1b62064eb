/*
 * Mutable per-effect state published by EffectHandler: whether its control is shown and selected.
 */
package app.panel.item

data class EffectControl(
    val id: Int,
    var show: Boolean,
    var isSelected: Boolean
)
