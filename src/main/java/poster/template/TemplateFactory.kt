/*
 * decide reduces editor content to a list of texts and an optional photo, then picks one of eight
 * slots from a rotating counter. The photo branch and the text-only branch each map those eight
 * slots to their own template classes.
 */
package poster.template

import app.editor.EditorContent
import app.image.ImageLoader
import app.poster.BaseTemplate
import app.poster.DecoratedTemplate
import app.poster.FramedPosterLayout
import app.poster.GroupedPosterBuilder
import app.poster.GroupedTextPoster
import app.poster.MultiTextPoster
import app.poster.PlainTemplate
import app.poster.PosterCaptionLayout
import app.poster.PosterLayout
import app.poster.PosterTextLayout
import app.poster.SimplePosterBuilder
import app.poster.SingleTextPoster
import app.poster.StencilPosterBuilder
import app.poster.TextPosterTemplateA
import app.poster.TextPosterTemplateB
import app.poster.TextPosterTemplateC
import com.cytavel.data.text.TextNode
import common.isLetterSpacingAllowed
import kotlin.random.Random

/**
 * Picks the template of a new design: a photo template when the content has a photo, a text-only
 * one otherwise. Templates are taken in turn from a random start, so consecutive designs differ.
 */
class TemplateFactory(private val configuration: TemplateConfig, private val graphic: ImageLoader) {
    /**
     * Starts at a random value from 0 to 7, so each factory begins the rotation at a random slot.
     * The counter only grows, and decide reduces it modulo 8.
     */
    private var next = Random.nextInt(8)

    fun decide(content: EditorContent): PosterTemplate {
        // For a saved poster, text nodes that sit inside another text node are left out.
        val texts = when (content) {
            is EditorContent.TextContent -> content.texts
            is EditorContent.PosterContent -> content.poster.node.filterIsInstance<TextNode>()
                .filter { it.parent !is TextNode }.map { it.text }
        }
        // Only text content carries photos, and only the first photo is used, so a saved poster
        // always gets a text-only template.
        val image = (content as? EditorContent.TextContent)?.images?.firstOrNull()
        // Templates that place one text get all texts as its paragraphs, so none is left out.
        val joined = listOf(texts.joinToString("\n"))
        // Letter spacing is judged on all texts joined together, so a single right-to-left or
        // combining character turns it off for the chosen template.
        val letterSpacing = isLetterSpacingAllowed(joined.first())
        // Example: with next at 6, successive calls use slots 6, 7 and then 0. For photo content
        // that gives PlainTemplate, then DecoratedTemplate, then BaseTemplate.
        val pick = next++ % 8
        if (image != null) {
            return when (pick) {
                // Slot 0 is the only one that gets the texts as separate entries; every other slot
                // gets the single joined text.
                0 -> BaseTemplate(texts, image, graphic, letterSpacing, configuration)
                1 -> SimplePosterBuilder(joined, image, graphic, letterSpacing, configuration)
                2 -> StencilPosterBuilder(joined, image, graphic, letterSpacing, configuration)
                3 -> FramedPosterLayout(joined, image, graphic, letterSpacing, configuration)
                4 -> GroupedPosterBuilder(joined, image, graphic, letterSpacing, configuration)
                5 -> PosterLayout(joined, image, graphic, letterSpacing, configuration)
                6 -> PlainTemplate(joined, image, graphic, letterSpacing, configuration)
                else -> DecoratedTemplate(joined, image, graphic, letterSpacing, configuration)
            }
        }
        return when (pick) {
            // As in the photo branch, slot 0 gets the separate texts and the other slots get the
            // joined text.
            0 -> MultiTextPoster(texts, letterSpacing, configuration)
            1 -> SingleTextPoster(joined, letterSpacing, configuration)
            2 -> TextPosterTemplateA(joined, letterSpacing, configuration)
            3 -> TextPosterTemplateB(joined, letterSpacing, configuration)
            4 -> TextPosterTemplateC(joined, letterSpacing, configuration)
            5 -> GroupedTextPoster(joined, letterSpacing, configuration)
            6 -> PosterTextLayout(joined, letterSpacing, configuration)
            else -> PosterCaptionLayout(joined, letterSpacing, configuration)
        }
    }
}
