/*
 * Panel item whose value is a font id and which resolves to the typeface FontManager returns for
 * it.
 */
package app.panel.item

import android.graphics.Typeface
import com.cytavel.data.text.FontManager

class FontItem(private val fontId: Int) : Item<Typeface, Int>(fontId) {
    override fun resolve(): Typeface {
        return FontManager.getFontFace(fontId).typeface
    }
}
