/*
 * Binds the gallery layout. inflate inflates it and passes the result to bind, which looks up the
 * recycler view by id.
 */
package gallerybinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.telvelio.postwrap.R

/**
 * View binding of layout/fragment_gallery.
 */
class FragmentGalleryBinding private constructor(
    val root: View,
    val recyclerView: RecyclerView
) {
    companion object {
        /**
         * When attachToParent is true, LayoutInflater returns the parent, so the lookup runs over
         * the parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentGalleryBinding =
            bind(inflater.inflate(R.layout.fragment_gallery, parent, attachToParent))

        fun bind(view: View) = FragmentGalleryBinding(view, view.findViewById(R.id.recyclerView))
    }
}
