/*
 * Diff rules for PanelAdapter: items match when their resolve results are equal, and contents
 * match when their values are equal.
 */
package app.panel.item

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil

object ItemDiffCallbacks {
    val diffCallback = object : DiffUtil.ItemCallback<Item<*, *>>() {

        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: Item<*, *>, newItem: Item<*, *>) =
            oldItem.value == newItem.value

        // Calls resolve on both items, so comparing FontItems fetches typefaces through
        // FontManager.
        override fun areItemsTheSame(oldItem: Item<*, *>, newItem: Item<*, *>) =
            oldItem.resolve() == newItem.resolve()
    }
}
