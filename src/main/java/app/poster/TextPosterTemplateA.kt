/*
 * Builds a poster with a background in the second color and the first text framed by a stroked
 * rectangle in the first color. The text node is created first. Its bounds then size the frame
 * group, and the text is added to that group after the frame rectangle. An empty texts list, or an
 * empty layout result, makes first() throw.
 */
package app.poster

import android.graphics.Paint
import android.graphics.RectF
import com.cytavel.data.data.RootNode
import com.cytavel.data.files.Bounds
import com.cytavel.data.files.insideParent
import com.cytavel.data.files.padding
import com.cytavel.data.files.plusAssign
import dsl.dependent
import dsl.group
import dsl.property
import dsl.rectangle
import dsl.root
import dsl.text
import poster.template.PosterTemplate
import poster.template.TemplateConfig

class TextPosterTemplateA(private val texts: List<String>,
                          private val highlighted: Boolean,
                          configuration: TemplateConfig) : PosterTemplate(configuration) {

    override fun createNode(posterSize: RectF): RootNode {
        return root(posterSize) {
            rectangle(bounds) { property { color = colors.second } }
            dependent(text(texts.first(), highlighted, Bounds(layoutTexts(texts, posterSize).first())) {
                layout = textLayout
                font = textFont
                property { color = colors.first }
            }) { dependent ->
                // Frame the text in a group padded by a random inset
                val inset = random.nextInt(40, 60).toFloat()
                group(dependent.bounds.padding(-inset)) {
                    rectangle(Bounds(RectF(0F, 0F, bounds.width(), bounds.height()))) {
                        property {
                            color = colors.first
                            style = Paint.Style.STROKE
                            strokeWidth = 10F
                        }
                        // nextInt(3) gives 0, 1 or 2, so two of the three values round the
                        // corners.
                        if (random.nextInt(3) != 0) {
                            cornerRadii = floatArrayOf(inset, inset, inset, inset, inset, inset, inset, inset)
                        }
                    }
                    // Adjusts the text's bounds by what insideParent returns for the group's
                    // bounds. Only then is the text added as the group's child, after the frame
                    // rectangle.
                    dependent.bounds += dependent.bounds.insideParent(bounds)
                    this += dependent
                }
            }
        }
    }
}
