/*
 * Shows the settings screen by inflating the activity_settings layout when created, on top of the
 * shared BaseActivity behaviour.
 */
package com.telvelio.postwrap.settings

import android.os.Bundle
import com.telvelio.postwrap.R
import app.ui.back.BaseActivity

class SettingsActivity : BaseActivity() {

    companion object {
        const val INITIAL_FLAG = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
    }

}
