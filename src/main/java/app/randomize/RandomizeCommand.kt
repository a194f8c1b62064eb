/*
 * Undoable command that restyles a node tree by color, font, layout or effect, and always returns
 * root. Font, layout and effect cycle through choices kept in RandomizeState, so each run without
 * an explicit index moves on from the previous run's choice. An explicit index replaces the stored
 * value before it is applied. The TemplateApplier makes every actual change, and target is passed
 * to it alongside root.
 */
package app.randomize

import app.actions.ActionType
import app.command.Command
import app.panel.item.ItemType
import com.cytavel.data.data.Node
import com.cytavel.data.text.FontManager

class RandomizeCommand(
    private val root: Node,
    private val target: Node?,
    private val randomizer: TemplateApplier,
    private val action: RandomizeAction,
    // -10101 means no explicit index was given, so the next option is picked
    private val index: Int = -10101,
    private val section: ItemType? = null
) : Command {

    override val undoType: ActionType = ActionType.UNDOABLE

    /**
     * root.also runs the chosen branch only for its side effects and then returns root, so
     * ADD_NODE returns root with nothing changed.
     */
    override fun execute(): Node = root.also {
        when(action) {
            RandomizeAction.ADD_NODE -> { }
            RandomizeAction.RANDOMIZE_COLOR -> {
                // Color is not cycled: the index, even the -10101 marker, goes straight to
                // applyColor.
                randomizer.applyColor(root, target, index)
            }
            RandomizeAction.RANDOMIZE_FONT -> {
                if(index != -10101) {
                    RandomizeState.fontIndex = index
                }
                randomizer.applyFont(root, target, RandomizeState.fontIndex)
                // The stored index moves on after applying, so it points at the next call's font;
                // e.g. with 3 fonts, 2 is applied, becomes 3 and wraps to 0.
                RandomizeState.fontIndex++
                val size = FontManager.getCount()
                // Also resets to 0 after a negative or too-large explicit index, and whenever
                // FontManager reports no fonts.
                if(RandomizeState.fontIndex !in 0 until size) {
                    RandomizeState.fontIndex = 0
                }
            }
            RandomizeAction.RANDOMIZE_LAYOUT -> {
                // The list holds layout option values for target, or for root when target is null;
                // layoutIndex stores one of these values, not a position in the list.
                val layouts = randomizer.configuration.getOptionsFor(target ?: root).map { it.value.value }
                if(index != -10101) {
                    RandomizeState.layoutIndex = index
                } else if(layouts.isNotEmpty()) {
                    val layoutIndex = layouts.indexOf(RandomizeState.layoutIndex)
                    // Cycles by value: with layouts [4, 7, 9], a stored 7 moves to 9, while 9 or
                    // an unknown value restarts at 4.
                    if(layoutIndex == -1 || layoutIndex == layouts.lastIndex) {
                        RandomizeState.layoutIndex = layouts[0]
                    } else {
                        RandomizeState.layoutIndex = layouts[layoutIndex + 1]
                    }
                }
                // Runs even when the list was empty, reapplying whatever layoutIndex earlier calls
                // left.
                randomizer.applyLayout(root, target, RandomizeState.layoutIndex, section)
            }
            RandomizeAction.RANDOMIZE_EFFECT -> {
                // An explicit effect index goes to applyEffectOrChildren and skips the cycling
                // below.
                if(index != -10101) {
                    RandomizeState.effectIndex = index
                    randomizer.applyEffectOrChildren(root, target, RandomizeState.effectIndex)
                } else {
                    // Unlike layout, target is passed as is with no fallback to root.
                    val effects = randomizer.configuration.filterTypes(target).map { it.value }
                    if(effects.isNotEmpty()) {
                        val effectIndx = effects.indexOf(RandomizeState.effectIndex)
                        if(effectIndx == -1 || effectIndx == effects.lastIndex) {
                            RandomizeState.effectIndex = effects[0]
                        } else {
                            RandomizeState.effectIndex = effects[effectIndx + 1]
                        }
                        // When no effect options exist, nothing is applied.
                        randomizer.applyEffect(root, target, RandomizeState.effectIndex)
                    }
                }
            }
        }
    }
}
