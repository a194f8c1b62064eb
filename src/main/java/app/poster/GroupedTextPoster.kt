/*
 * Builds a poster that draws only the first text, in the background color, on a box of the other
 * color set around it. The text node is created first and handed to dependent, whose block sizes a
 * group from the text's bounds, fills it, moves the text inside and adds it with a shadow.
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
import dsl.withEffect
import app.effects.ShadowEffect
import poster.template.PosterTemplate
import poster.template.TemplateConfig

class GroupedTextPoster(private val texts: List<String>,
                        private val autoSize: Boolean,
                        configuration: TemplateConfig) : PosterTemplate(configuration) {

    override fun createNode(posterSize: RectF): RootNode {
        return root(posterSize) {
            rectangle(bounds) {
                property {
                    color = colors.second.toInt()
                }
            }
            // texts.first() and the first layout slot throw NoSuchElementException on an empty
            // list; any texts after the first are ignored.
            dependent(text(texts.first(), autoSize, Bounds(layoutTexts(texts, posterSize).first())) {
                layout = textLayout
                font = textFont
                property {
                    color = colors.second.toInt()
                }
            }) { dependent ->
                val radius = random.nextFloat(40, 60)
                // Backdrop group grown around the text by the radius, with the text moved inside it
                group(dependent.bounds.padding(-radius)) {
                    // Placed at the origin with the group's own width and height, so it covers the
                    // whole group in the group's coordinates.
                    rectangle(Bounds(RectF(0f, 0f, bounds.width(), bounds.height()))) {
                        property {
                            color = colors.first.toInt()
                        }
                        // nextInt(3) yields 0, 1 or 2, so corners are rounded in two cases of
                        // three, with the same radius in all eight entries.
                        if (random.nextInt(3) != 0) {
                            cornerRadii = floatArrayOf(
                                radius,
                                radius,
                                radius,
                                radius,
                                radius,
                                radius,
                                radius,
                                radius
                            )
                        }
                    }
                    // The text's bounds are recomputed against the group before it is attached,
                    // since the group was sized from those bounds.
                    dependent.bounds += dependent.bounds.insideParent(bounds)
                    this += dependent.withEffect(ShadowEffect())
                }
            }
        }
    }
}
