package gallery

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.telvelio.postwrap.R
import java.io.File

/**
 * Shows each save folder's thumbnail.jpg, decoded at the width of one of [span] columns. A tap
 * hands over the folder's dataFile.json, or the folder itself when it holds none.
 */
class GalleryAdapter(span: Int, private val context: Context, private val callback: Callback) :
    RecyclerView.Adapter<GalleryAdapter.ViewHolder>() {

    interface Callback {
        fun onFolderSelected(folder: File)
        fun onDataFileReady(dataFile: File)
    }

    private val folders = mutableListOf<File>()

    /**
     * Computed once at construction from the screen width. For example, 1080 px over 3 columns
     * gives 360 px. A later rotation does not change it, and [span] must not be 0.
     */
    private val columnWidth = context.resources.displayMetrics.widthPixels / span

    /**
     * Replaces the whole list and rebinds every item. The elements are copied, so later changes to
     * [files] are not seen.
     */
    fun submitFolders(files: List<File>) {
        folders.clear()
        folders.addAll(files)
        notifyDataSetChanged()
    }

    override fun getItemCount() = folders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false) as ImageView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val folder = folders[position]
        val thumbnail = File(folder, "thumbnail.jpg")
        // The autosave rewrites its thumbnail under the same path, so the file time joins the key.
        Glide.with(context).load(thumbnail).signature(ObjectKey(thumbnail.lastModified()))
            .override(columnWidth, Target.SIZE_ORIGINAL).into(holder.thumbnail)
        // The data file is checked when the tap happens, not at bind time, so a dataFile.json
        // written after binding still counts.
        holder.thumbnail.setOnClickListener {
            val dataFile = File(folder, "dataFile.json")
            if (dataFile.exists()) callback.onDataFileReady(dataFile) else callback.onFolderSelected(folder)
        }
    }

    class ViewHolder(val thumbnail: ImageView) : RecyclerView.ViewHolder(thumbnail)
}
