/*
 * Editor input: either an existing Poster, or raw texts and images with a poster size.
 */
package app.editor

import com.cytavel.data.files.Poster

sealed class EditorContent {
    class PosterContent(val poster: Poster) : EditorContent()

    class TextContent(var texts: List<String>, val images: List<PosterImage>, val posterSize: Poster.Size) : EditorContent()
}
