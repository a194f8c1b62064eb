/*
 * Fragment base that binds to a hosting activity implementing BackPress and, on each resume, makes
 * itself that activity's target for back presses and new intents.
 */
package app.ui.back

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.CallSuper
import app.tracking.Logger
import dagger.android.support.DaggerFragment

abstract class ParentFragment : DaggerFragment() {

  private lateinit var backPress: BackPress

  lateinit var hostContext: Context

  @CallSuper
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Fails in onCreate when the host activity cannot route back presses.
    if (activity !is BackPress) {
      throw ClassCastException("Activity must implement BackPressInterface")
    } else {
      Logger.debugDefaultTag("Fragment set for BackPress")

      backPress = activity as BackPress
    }
  }

  override fun onResume() {
    super.onResume()
    backPress.fragment = this
  }

  /**
   * Returning false by default leaves handling to the activity.
   */
  open fun consumesNewIntent(intent: Intent?): Boolean = false

  open fun consumesBackPress(): Boolean = false

  interface BackPress {
    var fragment: ParentFragment
  }

}
