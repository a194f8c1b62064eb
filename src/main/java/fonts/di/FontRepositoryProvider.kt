package fonts.di

import android.content.Context
import font.download.FontDownloader
import java.io.File

class FontRepositoryProvider {

    /**
     * Builds a new downloader on each call.
     */
    fun provideFontRepository(context: Context, internalDir: File, fontDirectory: File): FontDownloader {
        return FontDownloader(context, internalDir, fontDirectory)
    }
}
