/*
 * Builds a poster with one text block set on a frame, like the caption layout but with no shadow.
 * A background rectangle fills the poster. A text node from the first string is fitted to the
 * first rectangle that layoutTexts returns. Once the text is measured, a stencil is built from its
 * bounds, with a frame rectangle under the text.
 */
package app.poster

import android.graphics.RectF
import com.cytavel.data.files.Bounds
import com.cytavel.data.files.insideParent
import com.cytavel.data.files.padding
import com.cytavel.data.files.plusAssign
import com.cytavel.data.data.PathNode
import com.cytavel.data.data.RootNode
import dsl.dependent
import dsl.property
import dsl.rectangle
import dsl.root
import dsl.stencil
import dsl.text
import poster.template.PosterTemplate
import poster.template.TemplateConfig

class PosterTextLayout(
    private val texts: List<String>,
    private val isLetterSpaceEnabled: Boolean,
    configuration: TemplateConfig,
) : PosterTemplate(configuration) {

    override fun createNode(posterSize: RectF): RootNode {
        return root(posterSize) {
            rectangle(bounds) {
                property {
                    color = colors.background.toInt()
                }
            }
            // Only texts.first() is laid out, and an empty list makes first() throw.
            dependent(
                text(
                    input = texts.first(),
                    isLetterSpaceEnabled = isLetterSpaceEnabled,
                    targetBounds = Bounds(layoutTexts(texts, posterSize).first())
                ) {
                    layout = textLayout
                    font = textFont
                    property {
                        color = colors.foreground.toInt()
                    }
                },
            ) { dependent ->
                // One random padding, reused as the corner radius of the frame
                val radius = random.randomInt(40, 60)
                stencil(dependent.bounds.padding(-radius)) {
                    // The frame spans the stencil from its local origin. It is added before the
                    // text, so it sits underneath.
                    rectangle(Bounds(RectF(0f, 0f, bounds.width(), bounds.height()))) {
                        if (dependent is PathNode) property.set(dependent.property)
                        // Of the three possible values 0, 1 and 2, only 0 leaves the corners
                        // square, so rounding happens two times in three.
                        if (random.nextInt(3) != 0) cornerRadii = floatArrayOf(
                            radius, radius,
                            radius, radius,
                            radius, radius,
                            radius, radius
                        )
                    }
                    // This adjusts the text's bounds relative to the stencil's bounds before the
                    // text is appended.
                    dependent.bounds += dependent.bounds.insideParent(bounds)
                    this += dependent
                    if (dependent is PathNode) property.set(dependent.property)
                }
            }
        }
    }

}
