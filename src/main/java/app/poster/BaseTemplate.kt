/*
 * Builds a poster from one picture and a list of text lines. adjustSize picks the poster size from
 * the picture's dimensions and rotation. createNode makes the picture fill the poster and places
 * each line in a rectangle from layoutTexts. Both methods test the rotation against multiples of
 * 180, so a picture turned a quarter turn fills the poster with its sides swapped. Subclasses
 * reuse adjustSize and normalized and replace only createNode.
 */
package app.poster

import android.graphics.RectF
import app.editor.PosterImage
import app.image.ImageLoader
import com.cytavel.data.data.RootNode
import com.cytavel.data.files.Bounds
import com.cytavel.data.files.Poster
import com.cytavel.data.files.plusAssign
import dsl.fitText
import dsl.image
import dsl.property
import dsl.root
import dsl.text
import app.geometry.rotated
import poster.template.PosterTemplate
import poster.template.TemplateConfig

private const val MAX_IMAGE_SIZE = 4000

open class BaseTemplate(
    private val texts: List<String>,
    private val image: PosterImage,
    private val graphic: ImageLoader,
    private val multiline: Boolean,
    configuration: TemplateConfig
) : PosterTemplate(configuration) {
    /**
     * Ignores posterSize. For example, an 8000x2000 picture at 90 degrees scales to 4000x1000,
     * then swaps to 1000x4000.
     */
    override fun adjustSize(posterSize: Poster.Size): Poster.Size {
        val rotationInDegrees = image.rotation.normalized()
        var width = image.imageDimensions.x
        var height = image.imageDimensions.y
        // Scale the longer side down to the limit, keeping the aspect ratio
        if (width > MAX_IMAGE_SIZE && width >= height) {
            width = MAX_IMAGE_SIZE
            height = (height * MAX_IMAGE_SIZE / image.imageDimensions.x.toFloat()).toInt()
        } else if (height > MAX_IMAGE_SIZE) {
            height = MAX_IMAGE_SIZE
            width = (width * MAX_IMAGE_SIZE / image.imageDimensions.y.toFloat()).toInt()
        }
        // A quarter turn swaps the poster's sides
        return if (rotationInDegrees % 180 == 0f) {
            Poster.Size(width, height)
        } else {
            Poster.Size(height, width)
        }
    }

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
            // zip stops at the shorter list, so extra texts or extra rectangles are dropped.
            texts.zip(layoutTexts(texts, posterSize)).forEach { (line, rect) ->
                text(line, multiline, Bounds(rect), {
                    layout = textLayout
                    font = textFont
                    property({
                        color = colors.first
                    })
                    // Only a lone text line gets fitText as its post-compute step.
                    postCompute = {
                        if (texts.size == 1) {
                            this@text.fitText()
                        }
                    }
                })
            }
        }
    }

    /**
     * Kotlin's % keeps the sign, so -90 stays -90 and 450 becomes 90. Callers only compare the
     * result with multiples of 180, where the sign makes no difference.
     */
    protected fun Float.normalized(): Float {
        return this % 360
    }
}
