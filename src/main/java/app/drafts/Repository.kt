/*
 * Lists draft folders under a root directory, newest first by each folder's thumbnail.jpg
 * modification time. Only entries without the letter D in their name that contain dataFile.json
 * are kept, and an entry named AUTOSAVE is moved to the front.
 */
package app.drafts

import java.io.File

class Repository {

    fun listDrafts(path: String) : List<File> {

        val drafts = mutableListOf<File>()

        val root = File(path)
        // A missing root gives an empty list, and an unreadable one does too, because
        // listDraftDirs falls back to an empty list.
        if (!root.exists()) return emptyList()

        drafts += listDraftDirs(root)
            .filter { !it.name.contains("D") }
            .filter {
                File(it, "dataFile.json")
                    .exists()
            }
            .sortedWith(ThumbnailTimeComparator())
            .reversed()

        val autosave = drafts.find { it.name == "AUTOSAVE" }
        autosave?.let {
            drafts.remove(it)
            drafts.add(0, it)
        }

        return drafts
    }

    private fun listDraftDirs(root: File) =
        root.listFiles()?.toList() ?: listOf()

    internal class ThumbnailTimeComparator : Comparator<File> {
        override fun compare(first: File, second: File): Int {
            val date1 = File(first, "thumbnail.jpg").lastModified()
            val date2 = File(second, "thumbnail.jpg").lastModified()
            // A missing thumbnail reads as 0, so after the reversal those drafts come last.
            return compareValues(date1, date2)
        }
    }
}
