/*
 * Builds a poster tree with the photo filled to the poster, then the first text placed in the
 * first layout rect, framed by a stencil that holds a rectangle, with a shadow over that stencil.
 * The text node is built first and passed to the dependent block. That block reads its bounds to
 * size the stencil, so the text has to exist before its frame.
 */
package app.poster

import android.graphics.RectF
import app.editor.PosterImage
import app.effects.ShadowEffect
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
import dsl.withEffect
import app.geometry.rotated
import poster.template.TemplateConfig

class GroupedPosterBuilder(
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
            withEffect(
                stencil(dependent.bounds.padding(-radius)) {
                    rectangle(Bounds(RectF(0f, 0f, bounds.width(), bounds.height()))) {
                        if (dependent is PathNode) property.set(dependent.property)
                        // nextInt(3) returns 0, 1 or 2, so two of its three outcomes set all eight
                        // corner radii to the one random radius.
                        if (random.nextInt(3) != 0) cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
                    }
                    dependent.bounds += dependent.bounds.insideParent(bounds)
                    this += dependent
                    if (dependent is PathNode) property.set(dependent.property)
                },
                ShadowEffect()
            )
        }
    }
}
