package viewstore

import android.view.View

fun View.setStoreOwner(storeOwner: ViewStoreOwner) {
    // Keyed tag, so a second call on the same view replaces the earlier owner.
    setTag(ViewStoreIds.storeOwner, storeOwner)
}
