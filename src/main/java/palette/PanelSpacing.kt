package palette

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts [spacingDp] density-independent pixels on each side of every panel item.
 */
class PanelSpacing(context: Context?, spacingDp: Int) : RecyclerView.ItemDecoration() {

    /**
     * Without a context a density of 1 is used, so the value is taken as pixels. At density 2.75,
     * 8 dp becomes 22 px.
     */
    private val spacing = Math.round(spacingDp * (context?.resources?.displayMetrics?.density ?: 1f))

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(spacing, spacing, spacing, spacing)
    }
}
