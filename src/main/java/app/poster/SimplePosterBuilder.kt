/*
 * Builds a poster tree from the photo, filled to the poster, and a single text with a shadow. Only
 * the first string is shown, placed in the first rect that layoutTexts returns for the whole list.
 */
package app.poster

import android.graphics.RectF
import app.editor.PosterImage
import app.effects.ShadowEffect
import app.image.ImageLoader
import com.cytavel.data.data.RootNode
import com.cytavel.data.files.Bounds
import com.cytavel.data.files.plusAssign
import dsl.fitText
import dsl.image
import dsl.property
import dsl.root
import dsl.text
import dsl.withEffect
import app.geometry.rotated
import poster.template.TemplateConfig

class SimplePosterBuilder(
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
        withEffect(
            text(texts.first(), hasBorder, Bounds(layoutTexts(texts, posterSize).first())) {
                layout = textLayout
                font = textFont
                property {
                    color = colors.first
                }
                // fitText is kept in the postCompute lambda, so it is not called here while
                // layout, font and color are still being set.
                postCompute = {
                    fitText()
                }
            },
            ShadowEffect()
        )
    }
}
