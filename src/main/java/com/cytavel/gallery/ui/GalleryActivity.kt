/*
 * Only inflates activity_gallery after BaseActivity's own setup; the screen's content comes from
 * that layout.
 */
package com.cytavel.gallery.ui

import android.os.Bundle
import app.ui.back.BaseActivity
import com.telvelio.postwrap.R

/**
 * The saved posters screen (layout activity_gallery).
 */
class GalleryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
    }
}
