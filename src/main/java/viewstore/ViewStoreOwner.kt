package viewstore

import androidx.lifecycle.r_2

/**
 * Implementers supply the store that views tagged with this owner can reach.
 */
interface ViewStoreOwner : r_2 {
    val store: ViewStore
}
