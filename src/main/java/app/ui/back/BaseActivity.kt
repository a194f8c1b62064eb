/*
 * Base activity that wraps content layouts set by resource id in a shared toolbar layout and runs
 * a main-thread coroutine scope tied to its lifecycle. It lets the most recently resumed
 * ParentFragment intercept back presses and new intents before default handling. Fragments
 * register themselves through the BackPress fragment property.
 */
package app.ui.back

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import app.tracking.Logger
import app.ui.back.ParentFragment.BackPress
import com.telvelio.postwrap.R
import dagger.android.support.DaggerAppCompatActivity
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

abstract class BaseActivity : DaggerAppCompatActivity(), BackPress, CoroutineScope {
  /**
   * Created in onCreate; reading coroutineContext earlier throws because the property is lateinit.
   */
  lateinit var job: Job

  override val coroutineContext: CoroutineContext
    get() = job + Dispatchers.Main

  /**
   * Set by ParentFragment.onResume; a back press or new intent before any fragment has resumed
   * throws.
   */
  override lateinit var fragment: ParentFragment

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
      AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
      // A supervisor job keeps one failing child coroutine from cancelling the others.
      job = SupervisorJob()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Cancels every coroutine launched in this scope so none outlive the activity.
    job.cancel()
  }

  override fun onNewIntent(intent: Intent?) {
    if (!fragment.consumesNewIntent(intent)) {
      Logger.debugDefaultTag("Activity onNewIntent received")
      super.onNewIntent(intent)
    }
  }

  fun showDialog(dialog: DialogFragment, tag: String) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        // Removes any dialog already shown under this tag so the new one replaces it.
        fragmentManager.findFragmentByTag(tag)?.let {
            fragmentTransaction.remove(it)
        }

        fragmentTransaction.addToBackStack(null)
    dialog.show(fragmentTransaction, tag)
  }

  override fun setContentView(layoutResID: Int) {
    // The given layout is inflated into the base layout's container, which must happen before
    // setupToolbar looks up the toolbar.
    super.setContentView(
      R.layout.activity_base
    )

    val container = findViewById<ViewGroup>(R.id.container)
    layoutInflater.inflate(layoutResID, container, true)

    setupToolbar()
  }

  private fun setupToolbar() {
    val toolbar: Toolbar = findViewById(R.id.toolbar)
    setSupportActionBar(toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
  }

  override fun onBackPressed() {
    if (!fragment.consumesBackPress()) {
      Logger.debugDefaultTag("Activity Back Pressed")
      super.onBackPressed()
    }
  }
}
