/*
 * Builds a poster with one text block set on a frame, with a shadow under the frame. The root gets
 * a background rectangle the size of the poster. It then gets a text node made from the first
 * string and fitted to the first rectangle from layoutTexts. The dependent block receives the
 * finished text node and builds a stencil from the text's bounds, and ShadowEffect wraps that
 * stencil.
 */
package app.poster

import android.graphics.RectF
import app.effects.ShadowEffect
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
import dsl.withEffect
import poster.template.PosterTemplate
import poster.template.TemplateConfig

class PosterCaptionLayout(
    private val texts: List<String>,
    private val isLetterSpaceEnabled: Boolean,
    configuration: TemplateConfig
) : PosterTemplate(configuration) {

    override fun createNode(posterSize: RectF): RootNode {
        return root(posterSize) {
            rectangle(bounds) {
                property {
                    color = colors.background.toInt()
                }
            }
            // texts.first() throws NoSuchElementException on an empty list, so at least one string
            // is needed. Only the first string and the first layout rectangle are used.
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
                withEffect(
                    stencil(dependent.bounds.padding(-radius)) {
                        // The rectangle covers the whole stencil in local coordinates from the
                        // origin. It is added before the text, so it is drawn first, beneath the
                        // text.
                        rectangle(Bounds(RectF(0f, 0f, bounds.width(), bounds.height()))) {
                            if (dependent is PathNode) property.set(dependent.property)
                            // nextInt(3) yields 0, 1 or 2, so the frame gets rounded corners in
                            // two cases out of three and keeps square corners on 0.
                            if (random.nextInt(3) != 0) cornerRadii = floatArrayOf(
                                radius, radius,
                                radius, radius,
                                radius, radius,
                                radius, radius
                            )
                        }
                        // The text's bounds are offset by what insideParent computes against the
                        // stencil bounds, before the text becomes a child.
                        dependent.bounds += dependent.bounds.insideParent(bounds)
                        this += dependent
                        if (dependent is PathNode) property.set(dependent.property)
                    }, ShadowEffect()
                )
            }
        }
    }

}
