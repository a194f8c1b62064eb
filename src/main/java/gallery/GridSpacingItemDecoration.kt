/*
 * Computes per-item offsets for a staggered grid so that the outer edges and the gaps between
 * columns all get the same spacing.
 */
package gallery

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.telvelio.postwrap.R

/**
 * Equal gaps around and between the items of a grid with [span] columns.
 */
class GridSpacingItemDecoration(private val span: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spacing = parent.resources.getDimensionPixelSize(R.dimen.gallery_spacing)
        val column = (view.layoutParams as StaggeredGridLayoutManager.LayoutParams).spanIndex
        // Example with span 3 and spacing 30: columns 0, 1 and 2 get left/right offsets of 30/10,
        // 20/20 and 10/30. Each inner gap is then 10+20 or 20+10, which is 30.
        outRect.left = spacing - column * spacing / span
        outRect.right = (column + 1) * spacing / span
        if (parent.getChildAdapterPosition(view) < span) outRect.top = spacing
        outRect.bottom = spacing
    }
}
