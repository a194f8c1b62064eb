/*
 * Builds a poster where the first text sits on a filled block. The background and the text both
 * use the second color, while the block uses the first, so the text shows in the background color.
 * The block is a group sized from the text's bounds and a random inset. The text is added after
 * the rectangle, so it comes later in the group.
 */
package app.poster

import android.graphics.RectF
import com.cytavel.data.data.RootNode
import com.cytavel.data.files.Bounds
import com.cytavel.data.files.insideParent
import com.cytavel.data.files.padding
import com.cytavel.data.files.plusAssign
import dsl.dependent
import dsl.group
import dsl.property
import dsl.rectangle
import dsl.root
import dsl.text
import poster.template.PosterTemplate
import poster.template.TemplateConfig

class TextPosterTemplateC(private val texts: List<String>,
                          private val highlighted: Boolean,
                          configuration: TemplateConfig) : PosterTemplate(configuration) {

    override fun createNode(posterSize: RectF): RootNode {
        return root(posterSize) {
            rectangle(bounds) { property { color = colors.second } }
            dependent(text(texts.first(), highlighted, Bounds(layoutTexts(texts, posterSize).first())) {
                layout = textLayout
                font = textFont
                property { color = colors.second }
            }) { dependent ->
                // Back the text with a group padded by a random inset
                val inset = random.nextInt(40, 60).toFloat()
                group(dependent.bounds.padding(-inset)) {
                    rectangle(Bounds(RectF(0F, 0F, bounds.width(), bounds.height()))) {
                        property {
                            color = colors.first
                        }
                        // The block is rounded for two of the three possible values.
                        if (random.nextInt(3) != 0) {
                            cornerRadii = floatArrayOf(inset, inset, inset, inset, inset, inset, inset, inset)
                        }
                    }
                    // Adjusts the text's bounds by insideParent relative to the group's bounds,
                    // then adds the text as the group's child.
                    dependent.bounds += dependent.bounds.insideParent(bounds)
                    this += dependent
                }
            }
        }
    }
}
