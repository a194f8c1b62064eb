/*
 * Holds one shared font list that addFonts replaces wholesale; lookups index into it by position.
 */
package com.cytavel.data.text

object FontManager {

    private val fontFaces = arrayListOf<FontFace>()

    fun addFonts(fonts: List<FontFace>) {
        FontManager.fontFaces.clear()
        FontManager.fontFaces.addAll(fonts)
    }

    fun getFontFace(index: Int): FontFace = if (index in 0 until fontFaces.size) {
        fontFaces[index]
    } else {
        // An out-of-range index falls back to the first font, which throws if the list is empty.
        fontFaces[0]
    }

    fun getCount(): Int = fontFaces.size

}
