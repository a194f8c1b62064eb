/*
 * RecyclerView list adapter that shows panel items as square PanelItemView buttons and forwards
 * clicks to an ItemListener. Diffing uses ItemDiffCallbacks, binding picks a drawable, text or
 * colour per item subtype, and each holder reports the item at its current position.
 */
package app.panel.item

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.analytics.Dimens

class PanelAdapter(private val listener: ItemListener) :
    ListAdapter<Item<*, *>, PanelAdapter.PanelViewHolder>(ItemDiffCallbacks.diffCallback) {

    private fun createPanelButton(viewGroup: ViewGroup): PanelItemView {
        return PanelItemView(viewGroup.context.applicationContext).apply {
            // The button is one pixel smaller than ITEM_SIZE after truncation; 48.6 becomes 48 and
            // then 47.
            val size: Int =
                (context.resources.getDimension(Dimens.ITEM_SIZE)).toInt() - 1
            layoutParams = ViewGroup.LayoutParams(size, size)
        }
    }

    override fun onBindViewHolder(holder: PanelViewHolder, position: Int) {
        // Holders are recycled, so the colour is cleared first and only IntItem sets it again.
        holder.button.setColor(0)
        when (val item = getItem(position)) {
            is ValueItem,
            is EnumItem,
            is ResourceItem,
            is PlaceholderItem,
            is DefaultItem,
            is NoneItem -> {
                // Each of these subtypes resolves to an Int id, which is cast and used as the
                // drawable.
                holder.button.setDrawable(item.resolve() as Int)
            }

            is FontItem -> {
                holder.button.setText(item.resolve())
            }

            is IntItem -> {
                holder.button.setColor(item.resolve())
                // Drawable 0 clears any icon left over from a recycled holder.
                holder.button.setDrawable(0)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PanelViewHolder {
        return createPanelButton(parent).let { PanelViewHolder(it) }
    }

    inner class PanelViewHolder(val button: PanelItemView) :
        RecyclerView.ViewHolder(button), View.OnClickListener {
        init {
            button.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // NO_POSITION means the holder is no longer bound, for example mid-removal.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            // getItem reads the adapter's current list at click time.
            listener.onItemClick(getItem(adapterPosition))
        }
    }

    interface ItemListener {
        fun onItemClick(item: Item<*, *>)
    }
}
