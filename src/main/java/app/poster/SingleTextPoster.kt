/*
 * Draws the first text alone, with a shadow, over a full-poster fill, using colors.first for text
 * on colors.second.
 */
package app.poster

import android.graphics.RectF
import com.cytavel.data.data.RootNode
import com.cytavel.data.files.Bounds
import dsl.fitText
import dsl.property
import dsl.rectangle
import dsl.root
import dsl.text
import dsl.withEffect
import app.effects.ShadowEffect
import poster.template.PosterTemplate
import poster.template.TemplateConfig

class SingleTextPoster(private val texts: List<String>,
                       private val autoSize: Boolean,
                       configuration: TemplateConfig) : PosterTemplate(configuration) {
    override fun createNode(posterSize: RectF): RootNode {
        return root(posterSize) {
            rectangle(bounds) {
                property {
                    color = colors.second.toInt()
                }
            }
            // Throws NoSuchElementException if texts or the computed layout is empty; later
            // entries are never drawn.
            text(texts.first(), autoSize, Bounds(layoutTexts(texts, posterSize).first())) {
                layout = textLayout
                font = textFont
                property {
                    color = colors.first.toInt()
                }
                // Unlike MultiTextPoster, fitting always runs here, whatever the list size.
                postCompute = { fitText() }
            }.withEffect(ShadowEffect())
        }
    }
}
