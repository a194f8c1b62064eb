/*
 * Model store owner that also exposes its ViewModelStore as store.
 */
package viewstore

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

interface ViewStoreOwner : ViewModelStoreOwner {
    val store: ViewModelStore
}
