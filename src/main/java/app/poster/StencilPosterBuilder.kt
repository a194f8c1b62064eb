/*
 * Builds a poster tree from the photo, filled to the poster, and the first text framed by a
 * stencil, with no shadow effect. The text node is built first and passed to the dependent block.
 * Its bounds, padded by a negative random radius, size the stencil. A rectangle filling the
 * stencil is added before the text and gets that same radius on two of three outcomes.
 */
package app.poster

import android.graphics.RectF
import app.editor.PosterImage
import app.image.ImageLoader
import com.cytavel.data.data.PathNode
import com.cytavel.data.data.RootNode
import com.cytavel.data.files.Bounds
import com.cytavel.data.files.insideParent
import com.cytavel.data.files.padding
import com.cytavel.data.files.plusAssign
import dsl.dependent
import dsl.image
import dsl.property
import dsl.rectangle
import dsl.root
import dsl.stencil
import dsl.text
import app.geometry.rotated
import poster.template.TemplateConfig

class StencilPosterBuilder(
    private val texts: List<String>,
    private val image: PosterImage,
    private val graphic: ImageLoader,
    private val hasBorder: Boolean,
    configuration: TemplateConfig
) : BaseTemplate(texts, image, graphic, hasBorder, configuration) {

    override fun createNode(posterSize: RectF): RootNode = root(posterSize) {
        image(image.uri, graphic) {
            // Images turned by a quarter need the rotated poster rect
            val rect = if (image.rotation % 180 == 0f) posterSize else posterSize.rotated(image.rotation.normalized())
            bounds += rect
            bounds.rotate(image.rotation.normalized())
        }
        dependent(text(texts.first(), hasBorder, Bounds(layoutTexts(texts, posterSize).first())) {
            layout = textLayout
            font = textFont
            property { color = colors.first }
        }) { dependent ->
            val radius = random.randomInt(40, 60)
            stencil(dependent.bounds.padding(-radius)) {
                // The rectangle starts at 0,0 and takes the stencil's width and height, so it is
                // placed in the stencil's own coordinates.
                rectangle(Bounds(RectF(0f, 0f, bounds.width(), bounds.height()))) {
                    if (dependent is PathNode) property.set(dependent.property)
                    if (random.nextInt(3) != 0) cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
                }
                // The text's bounds are adjusted against the stencil's bounds before the text is
                // added. For PathNode texts, its property is then copied to the stencil too.
                dependent.bounds += dependent.bounds.insideParent(bounds)
                this += dependent
                if (dependent is PathNode) property.set(dependent.property)
            }
        }
    }
}
