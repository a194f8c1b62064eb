/*
 * Bundles an export status with the saved file and share intent, either possibly null.
 */
package app.poster.export

import android.content.Intent
import java.io.File

data class SaveResult(
    val status: SaveStatus,
    val file: File?,
    val intent: Intent?
)
