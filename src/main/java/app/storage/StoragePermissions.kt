/*
 * Runs storage work at once where write-external-storage permission holds or is not checked;
 * otherwise it asks for the permission through a launcher the caller registered, whose callback
 * must run the work after a grant. A snackbar can also send the user to this app's settings page.
 */
package app.storage

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import app.ui.isSdkAtLeast
import app.ui.back.ParentFragment
import com.google.android.material.snackbar.Snackbar
import com.telvelio.postwrap.R

/**
 * Builds an intent for this package's details screen in system settings, opened as a new task that
 * stays out of history and recents.
 */
private fun createAppSettingsIntent(packageName: String): Intent {
    return Intent().apply {
        action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        addCategory(Intent.CATEGORY_DEFAULT)
        data = Uri.parse("package:$packageName")
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
    }
}

fun ParentFragment.requestStoragePermission(launcher: ActivityResultLauncher<String>, execute: () -> Unit) {
    // When isSdkAtLeast(33) holds, no permission check is made and the action runs directly.
    if (isSdkAtLeast(33)) {
        execute.invoke()
    } else {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            execute.invoke()
        } else {
            // The action is not run here, so after a grant the launcher's result callback has to
            // run it.
            launcher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }
}

@Suppress("unused")
fun ParentFragment.showExplanationForStoragePermission() {
    // Does nothing if the fragment has no view to anchor the snackbar to.
    val parentLayout = view ?: return
    val snackbar = Snackbar.make(
        parentLayout,
        getString(R.string.storage_permission_explanation),
        Snackbar.LENGTH_LONG
    )
    snackbar.setActionTextColor(resources.getColor(R.color.snackbar_action))
    snackbar.setAction(R.string.storage_permission_action) {
        val packageName = requireActivity().packageName
        val intent = createAppSettingsIntent(packageName)

        startActivity(intent)
    }
    snackbar.show()

}
