/*
 * Attaches a ViewStoreOwner to a view as a tagged value.
 */
package viewstore

import android.view.View
import com.telvelio.postwrap.R

fun View.setStoreOwner(storeOwner: ViewStoreOwner) {
    setTag(R.id.view_tree_view_model_store_owner, storeOwner)
}
