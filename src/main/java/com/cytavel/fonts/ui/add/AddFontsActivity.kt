package com.cytavel.fonts.ui.add

import android.os.Bundle
import app.ui.back.BaseActivity
import com.telvelio.postwrap.R

/**
 * Hosts the add-fonts layout; the screen logic lives in AddFontsFragment.
 */
class AddFontsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_fonts)
    }
}
