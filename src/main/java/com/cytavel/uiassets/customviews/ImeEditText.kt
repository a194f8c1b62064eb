/*
 * An EditText that accepts images sent from the keyboard. It advertises a set of image MIME types
 * to the input method and wraps the input connection. Committed content is then checked against
 * those types and passed to imeListener as a Uri.
 */
package com.cytavel.uiassets.customviews

import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat

class ImeEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    interface OnImageCommitListener {
        fun onImageCommitted(uri: Uri)
    }

    var imeListener: OnImageCommitListener? = null

    /**
     * The same list both advertises the accepted types and filters the content that is committed.
     */
    private val mimeTypes =
        arrayOf("image/png", "image/gif", "image/jpeg", "image/jpg", "image/webp")

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val ic = super.onCreateInputConnection(outAttrs)
        EditorInfoCompat.setContentMimeTypes(outAttrs, mimeTypes)
        // If the superclass gives no connection, null is returned and no content can be committed.
        return ic?.let { InputConnectionCompat.createWrapper(it, outAttrs,  InputConnectionCompat.OnCommitContentListener { inputContentInfo, flags, _ ->
            // The keyboard may ask for temporary read access to the committed content
            val needsPermission = (flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0
            // Permission is only requested on API 25 and later. If the request throws, the content
            // is rejected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && needsPermission) {
                try {
                    inputContentInfo.requestPermission()
                } catch (e: Exception) {
                    return@OnCommitContentListener false
                }
            }
            // Content is accepted if its description matches any listed type. Returning false
            // tells the keyboard the content was not taken.
            var supported = false
            for (mimeType in mimeTypes) {
                if (inputContentInfo.description.hasMimeType(mimeType)) {
                    supported = true
                    break
                }
            }
            if (!supported) {
                return@OnCommitContentListener false
            }
            // Returns true even when no listener is set.
            imeListener?.onImageCommitted(inputContentInfo.contentUri)
            return@OnCommitContentListener true
        }) }
    }
}
