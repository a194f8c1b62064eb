/*
 * Small helpers for views and the device: visibility toggles, an SDK level check and a network
 * connection check.
 */
package app.ui

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.view.View
import android.widget.TextView

fun View.setVisible(condition: Boolean) {
    // A view that is INVISIBLE and asked to hide stays INVISIBLE, since isVisible already reports
    // false.
    if (isVisible() == condition) return
    if (!condition) visibility = View.GONE
    else visibility = View.VISIBLE
}

fun TextView.setTextOrHide(value: CharSequence) {
    this.text = value
    visibility = if (value.isEmpty()) View.GONE else View.VISIBLE
}

fun View.isVisible() = visibility == View.VISIBLE

fun isSdkAtLeast(code: Int) = Build.VERSION.SDK_INT >= code

fun isNetworkConnected(context: Context): Boolean {
    val cm = context.getSystemService(
        Context.CONNECTIVITY_SERVICE
    ) as ConnectivityManager
    // When there is no active network, the result is not connected.
    return cm.activeNetworkInfo?.isConnected ?: false
}
