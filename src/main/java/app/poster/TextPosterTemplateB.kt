/*
 * Builds a poster with a background in the second color and the first text in the first color,
 * framed by a rectangle with a stroke width of 10. The frame group is kept in a value so that
 * ShadowEffect can be attached to it once the text has been added inside. Only the first entry of
 * texts is drawn, and an empty list makes first() throw.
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
import dsl.withEffect
import app.effects.ShadowEffect
import poster.template.PosterTemplate
import poster.template.TemplateConfig

class TextPosterTemplateB(private val texts: List<String>,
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
                // The group is stored because withEffect below needs it. Its padding comes from
                // the random inset drawn from 40 to 59.
                val frame = group(dependent.bounds.padding(-inset)) {
                    rectangle(Bounds(RectF(0F, 0F, bounds.width(), bounds.height()))) {
                        property {
                            color = colors.first
                            style = Paint.Style.STROKE
                            strokeWidth = 10F
                        }
                        // Values 1 and 2 of 0, 1, 2 round the corners, so square frames occur for
                        // one value in three.
                        if (random.nextInt(3) != 0) {
                            cornerRadii = floatArrayOf(inset, inset, inset, inset, inset, inset, inset, inset)
                        }
                    }
                    dependent.bounds += dependent.bounds.insideParent(bounds)
                    this += dependent
                }
                // The effect is applied to the finished group, which by now holds both the frame
                // rectangle and the text.
                withEffect(frame, ShadowEffect())
            }
        }
    }
}
