/*
 * Builds a poster tree from a full-poster image and the first text, with a stroked frame drawn
 * around that text. The frame and text sit in one group that carries a ShadowEffect. The text node
 * is created first so the group can be sized from its bounds; it is then moved into the group
 * after the frame rectangle. It needs at least one text and one layout rect, since both lists are
 * read with first(), which throws on empty.
 */
package app.poster

import android.graphics.Paint
import android.graphics.RectF
import app.editor.PosterImage
import app.effects.ShadowEffect
import app.geometry.rotated
import app.image.ImageLoader
import com.cytavel.data.files.Bounds
import com.cytavel.data.files.insideParent
import com.cytavel.data.files.padding
import com.cytavel.data.files.plusAssign
import dsl.withEffect
import dsl.dependent
import dsl.group
import dsl.image
import dsl.property
import dsl.rectangle
import dsl.root
import dsl.text
import poster.template.TemplateConfig

class FramedPosterLayout(
    private val texts: List<String>,
    private val image: PosterImage,
    private val graphic: ImageLoader,
    private val fitBounds: Boolean,
    configuration: TemplateConfig
) : BaseTemplate(texts, image, graphic, fitBounds, configuration) {
    override fun createNode(posterSize: RectF) = root(posterSize) {
        image(image.uri, graphic) {
            // Rotations that are multiples of 180 use posterSize as is; other rotations take
            // posterSize.rotated before the bounds are turned.
            val rect = if (image.rotation % 180 == 0f) posterSize else posterSize.rotated(image.rotation.normalized())
            bounds += rect
            bounds.rotate(image.rotation.normalized())
        }
        dependent(text(texts.first(), fitBounds, Bounds(layoutTexts(texts, posterSize).first())) {
            layout = textLayout
            font = textFont
            property {
                color = colors.first.toInt()
            }
        }) { dependent ->
            val cornerRadius = random.nextInt(40, 60).toFloat()
            // The group's bounds are the text bounds padded by the negated corner radius, which is
            // drawn from 40 up to 60. withEffect applies the shadow to the whole group.
            withEffect(group(dependent.bounds.padding(-cornerRadius)) {
                // Spans the group from its local origin, so the stroke outlines the group box.
                rectangle(Bounds(RectF(0f, 0f, bounds.width(), bounds.height()))) {
                    property {
                        color = colors.first.toInt()
                        style = Paint.Style.STROKE
                        strokeWidth = 10f
                    }
                    // nextInt(3) returns 1 or 2 in two of three cases, and then all eight radii
                    // get the same value; otherwise the corners stay square.
                    if (random.nextInt(3) != 0) {
                        cornerRadii = floatArrayOf(cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius)
                    }
                }
                // The text bounds get the insideParent offset against the group before the text
                // joins it, after the rectangle.
                dependent.bounds += dependent.bounds.insideParent(bounds)
                plusAssign(dependent)
            }, ShadowEffect())
        }
    }
}
