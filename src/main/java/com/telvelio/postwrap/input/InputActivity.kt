/*
 * Shows the input screen: a BaseActivity that only sets the activity_input layout.
 */
package com.telvelio.postwrap.input

import android.os.Bundle
import com.telvelio.postwrap.R
import app.ui.back.BaseActivity

class InputActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input)
    }
}
