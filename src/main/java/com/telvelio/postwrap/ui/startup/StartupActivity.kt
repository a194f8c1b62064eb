/*
 * Acts as a pass-through launch screen: it shows the startup layout, starts InputActivity and
 * finishes itself, so back navigation from the input screen does not return here.
 */
package com.telvelio.postwrap.ui.startup

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.telvelio.postwrap.R
import com.telvelio.postwrap.input.InputActivity

class StartupActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_startup)
        val intent = Intent(this, InputActivity::class.java)
        startActivity(intent)

        finish()
    }
}
