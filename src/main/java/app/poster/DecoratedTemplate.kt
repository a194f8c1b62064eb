/*
 * Builds a poster whose first text line sits on a colored panel with a drop shadow, over the same
 * rotated picture as BaseTemplate. The text node is created first and handed to dependent. The
 * relation lambda then builds a group from the text's bounds, draws the panel, moves the text
 * inside the group and adds it wrapped in ShadowEffect. Only the first text line and the first
 * layout rectangle are used.
 */
package app.poster

import android.graphics.RectF
import app.editor.PosterImage
import app.effects.ShadowEffect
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
import dsl.withEffect
import app.geometry.rotated
import poster.template.TemplateConfig

class DecoratedTemplate(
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
            // texts.first() throws NoSuchElementException when the list is empty.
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
                    // The panel spans the group from its own origin, so it covers the whole group.
                    rectangle(Bounds(RectF(0f, 0f, this.bounds.width(), this.bounds.height()))) {
                        property({
                            color = colors.first
                        })
                        // nextInt(3) yields 0, 1 or 2, so corners are rounded in two of three
                        // cases.
                        if (random.nextInt(3) != 0) {
                            cornerRadii = FloatArray(8) { size }
                        }
                    }
                    dependent.bounds += dependent.bounds.insideParent(this.bounds)
                    this += withEffect(dependent, ShadowEffect())
                }
            })
        }
    }
}
