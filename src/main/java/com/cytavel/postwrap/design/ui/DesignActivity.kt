/*
 * Screen that hosts the poster designer by inflating the activity_design layout when created,
 * keeping no state of its own.
 */
package com.cytavel.postwrap.design.ui

import android.os.Bundle
import app.ui.back.BaseActivity
import com.telvelio.postwrap.R

class DesignActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_design)
    }
}
