package viewstore

import com.telvelio.postwrap.R

object ViewStoreIds {
    /** The tag id the lifecycle library keeps a view tree's ViewModelStoreOwner under. */
    val storeOwner = R.id.view_tree_view_model_store_owner
}
