/*
 * Builds a poster tree from a full-poster image and the first text, wrapped in a stroked frame
 * with no effect applied. The text node is made first so its bounds can size a frame group, and it
 * is then moved into that group after the rectangle. Both texts and the layout result must be
 * non-empty, because first() throws on an empty list.
 */
package app.poster

import android.graphics.Paint
import android.graphics.RectF
import app.editor.PosterImage
import app.geometry.rotated
import app.image.ImageLoader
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
import poster.template.TemplateConfig

class PosterLayout(
		private val texts: List<String>,
		private val image: PosterImage,
		private val graphic: ImageLoader,
		private val fitBounds: Boolean,
		configuration: TemplateConfig
) : BaseTemplate(texts, image, graphic, fitBounds, configuration) {

    override fun createNode(posterSize: RectF) = root(posterSize) {
        image(image.uri, graphic) {
            // For rotations that are not multiples of 180, posterSize.rotated supplies the rect;
            // the bounds are then turned by the normalized angle.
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
            // The group's bounds are the text bounds padded by the negative corner radius, a value
            // from 40 up to 60.
            group(dependent.bounds.padding(-cornerRadius)) {
                // Placed at the group's local origin with the group's size, so the stroke traces
                // the group outline.
                rectangle(Bounds(RectF(0f, 0f, bounds.width(), bounds.height()))) {
                    property {
                        color = colors.first.toInt()
                        style = Paint.Style.STROKE
                        strokeWidth = 10f
                    }
                    // Two of the three results of nextInt(3) round the corners, all eight radii
                    // set to the same value; a result of 0 keeps them square.
                    if (random.nextInt(3) != 0) {
                        cornerRadii = floatArrayOf(cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius)
                    }
                }
                // The text's bounds are shifted by insideParent relative to the group, then the
                // text is added after the rectangle.
                dependent.bounds += dependent.bounds.insideParent(bounds)
                plusAssign(dependent)
            }
        }
    }
}
