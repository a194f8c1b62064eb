/*
 * Draws every text in its own layout slot over a full-poster fill, with text in colors.first on
 * colors.second.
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
import poster.template.PosterTemplate
import poster.template.TemplateConfig

class MultiTextPoster(private val texts: List<String>,
                      private val autoSize: Boolean,
                      configuration: TemplateConfig) : PosterTemplate(configuration) {

    override fun createNode(posterSize: RectF): RootNode {
        return root(posterSize) {
            rectangle(bounds) {
                property {
                    color = colors.second.toInt()
                }
            }
            // zip stops at the shorter list, so texts without a slot are dropped, and the reverse
            // also holds.
            texts.zip(layoutTexts(texts, posterSize)).forEach { (line, rect) ->
                text(line, autoSize, Bounds(rect)) {
                    layout = textLayout
                    font = textFont
                    property {
                        color = colors.first.toInt()
                    }
                    // Text is fitted after computing only when the list holds exactly one entry.
                    postCompute = { if (texts.size == 1) fitText() }
                }
            }

        }
    }
}
