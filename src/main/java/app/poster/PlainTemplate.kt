/*
 * Builds the same layout as DecoratedTemplate: the picture, then the first text line on a randomly
 * sized, sometimes rounded panel. Here the text is added to the group directly, with no shadow
 * effect. The relation lambda receives the already built text node and sizes the group from its
 * bounds before fitting the text inside.
 */
package app.poster

import android.graphics.RectF
import app.editor.PosterImage
import app.image.ImageLoader
import com.cytavel.data.data.RootNode
import com.cytavel.data.files.Bounds
import com.cytavel.data.files.insideParent
import com.cytavel.data.files.padding
import com.cytavel.data.files.plusAssign
import dsl.dependent
import dsl.group
import dsl.image
import dsl.property
import dsl.rectangle
import dsl.root
import dsl.text
import app.geometry.rotated
import poster.template.TemplateConfig

class PlainTemplate(
    private val texts: List<String>,
    private val image: PosterImage,
    private val graphic: ImageLoader,
    private val multiline: Boolean,
    configuration: TemplateConfig
) : BaseTemplate(
    texts, image, graphic, multiline, configuration
) {
    override fun createNode(posterSize: RectF): RootNode {
        return root(posterSize) {
            image(image.uri, graphic) {
                if (image.rotation % 180 == 0f) {
                    bounds += posterSize
                } else {
                    bounds += posterSize.rotated(image.rotation.normalized())
                }
                bounds.rotate(image.rotation.normalized())
            }
            // Uses only the first text and the first layout rectangle, and an empty texts list
            // throws.
            dependent(child = text(
                texts.first(), multiline, Bounds(layoutTexts(texts, posterSize).first()), {
                    layout = textLayout
                    font = textFont
                    property({
                        color = colors.second
                    })
                }), relation = { dependent ->
                val size = random.nextInt(40, 60).toFloat()
                group(dependent.bounds.padding(-size)) {
                    rectangle(Bounds(RectF(0f, 0f, this.bounds.width(), this.bounds.height()))) {
                        property({
                            color = colors.first
                        })
                        // True for 1 or 2 out of 0..2, so about two thirds of panels get all eight
                        // radii set to size.
                        if (random.nextInt(3) != 0) {
                            cornerRadii = FloatArray(8) { size }
                        }
                    }
                    // Computed from the group's bounds, so it has to come after the group is
                    // created.
                    dependent.bounds += dependent.bounds.insideParent(this.bounds)
                    this += dependent
                }
            })
        }
    }
}
